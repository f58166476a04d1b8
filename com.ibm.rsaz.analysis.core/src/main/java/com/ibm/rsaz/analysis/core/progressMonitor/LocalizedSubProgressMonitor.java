package com.ibm.rsaz.analysis.core.progressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A sub-monitor worth the given number of the parent's ticks; its task names show as sub-tasks.
 */
@SuppressWarnings("deprecation")
public class LocalizedSubProgressMonitor extends SubProgressMonitor {

	public LocalizedSubProgressMonitor(IProgressMonitor monitor, int ticks) {
		// Task names of this monitor go to the parent as sub-tasks, led by the parent's main
		// label.
		super(monitor, ticks, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
	}
}
