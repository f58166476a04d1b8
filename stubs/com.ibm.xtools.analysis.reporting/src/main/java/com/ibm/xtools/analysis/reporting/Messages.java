/*
 * Stand-in for the report registry com.ibm.xtools.analysis.reporting, which is not to be had: only the
 * members its callers use. Reports are contributed to the extension point
 * com.ibm.xtools.analysis.reporting.report.
 */
package com.ibm.xtools.analysis.reporting;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.xtools.analysis.reporting.messages"; //$NON-NLS-1$

	public static String no_results;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
