/*
 * Holds localized UI strings that NLS loads from a properties bundle into the public static
 * fields. Each field is filled from the key with its name when the class first loads.
 */
package com.ibm.rsaz.analysis.codereview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The bundle name is built from the plugin's symbolic name, so the Activator must already be
	 * running when this class loads.
	 */
	private static final String BUNDLE_NAME = new StringBuilder().append(Activator.getDefault().getBundle().getSymbolicName()).append(".messages").toString();//$NON-NLS-1$

	public static String report_history_title;
	public static String action_history_report;
	public static String action_history_report_tooltip;
	public static String action_history_report_icon;
	public static String report_code_type;
	public static String report_complexity_type;
	public static String report_structual_type;
	public static String copyright_date;
	public static String copyright_ignore;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
}
