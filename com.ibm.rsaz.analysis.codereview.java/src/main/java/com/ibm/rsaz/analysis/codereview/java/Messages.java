/*
 * Fills the public static String fields from a localized messages bundle through NLS, matching
 * each field by its name to a key in that bundle.
 */
package com.ibm.rsaz.analysis.codereview.java;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Worked out when the class is initialized, so the plug-in's default instance must already
	 * exist; for symbolic name x the bundle is x.messages.
	 */
	private static final String BUNDLE_NAME = JavaCodeReviewPlugin.getDefault().getBundle().getSymbolicName()+".messages";

	public static String RULE_FILTER_ERROR_;

	public static String VIEWER_OPEN;

	public static String progress_bar_title;

	public static String menu_ignore_title;

	public static String menu_ignore_tooltip;

	public static String action_quickfix_all_message;

	public static String action_quickfix_all;

	public static String action_quickfix_all_tooltip;

	public static String action_quickfix_icon;

	public static String action_quickfix_icon_disabled;

	static {
		// Runs after BUNDLE_NAME is set because static initializers run in textual order.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
