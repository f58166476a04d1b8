/*
 * Fills the public static strings below with localized text through NLS, from the bundle named by
 * the plugin's symbolic name plus ".messages".
 */
package com.ibm.rsaz.analysis.codereview.cpp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Requires the plugin instance to exist when this class loads; getDefault() is null before
	 * construction or after stop.
	 */
	private static final String BUNDLE_NAME = 
		CppCodeReviewPlugin.getDefault().getBundle().getSymbolicName() + ".messages";

	public static String RULE_FILTER_ERROR_;
	public static String VIEWER_OPEN;
	public static String CNATURE_ARTIFACT_DATA_COLLECTOR_LABEL;
	
	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
