/*
 * Loads the analysis core's localized strings; NLS.initializeMessages reads the properties bundle
 * named by BUNDLE_NAME and gives each public static String field the message whose key matches the
 * field's name.
 */
package com.ibm.rsaz.analysis.core;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the analysis core.
 */
public class CoreMessages extends NLS {

	/**
	 * Base name of the properties file, resolved against this plug-in's class loader.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.core.messages"; //$NON-NLS-1$

	/**
	 * Each field name is a bundle key; the failure messages are used with CoreMessages.bind to
	 * insert the element label.
	 */
	public static String execute_analyzeCategory_failure;
	public static String execute_analyzeRule_failure;
	public static String JARDataCollector_LABEL;
	public static String ManifestDataCollector_LABEL;
	public static String label_parameter_severity_blocker;
	public static String label_parameter_severity_critical;
	public static String label_parameter_severity_major;
	public static String label_parameter_severity_minor;
	public static String label_parameter_severity_info;
	public static String label_parameter_severity_severe;
	public static String label_parameter_severity_warning;
	public static String label_parameter_severity_recommendation;
	public static String label_parameter_severity_unclassified;
	public static String progress_label;

	static {
		// Runs once, on class load, before any field is read.
		NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
	}
}
