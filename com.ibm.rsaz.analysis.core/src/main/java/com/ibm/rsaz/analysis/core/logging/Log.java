/*
 * Sends error messages, with an optional exception, to the Eclipse log as ERROR statuses under the
 * analysis core plug-in id.
 */
package com.ibm.rsaz.analysis.core.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

/**
 * Writes errors to the Eclipse log of the analysis core.
 */
public class Log {

	public static void severe(String message) {
		severe(message, null);
	}

	public static void severe(String message, Throwable exception) {
		ILog.of(AnalysisCorePlugin.class).log(new Status(IStatus.ERROR, AnalysisCorePlugin.getPluginId(), message, exception));
	}
}
