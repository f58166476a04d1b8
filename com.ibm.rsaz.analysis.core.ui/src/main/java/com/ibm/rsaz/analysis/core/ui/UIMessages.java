/*
 * Loads the core UI's localized strings; NLS.initializeMessages reads the properties bundle named
 * by BUNDLE_NAME and gives each public static String field the message whose key equals the
 * field's name.
 */
package com.ibm.rsaz.analysis.core.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the analysis core UI.
 */
public class UIMessages extends NLS {

	/**
	 * Base name of the properties file, resolved against this plug-in's class loader.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.core.ui.messages"; //$NON-NLS-1$

	/**
	 * Each field name is a key in the bundle, so renaming a field means renaming its key too.
	 */
	public static String XML_EXPORT_ERROR_;
	public static String result_label_single;
	public static String result_label;
	public static String type_dialog_title;
	public static String method_dialog_title;
	public static String preference_deepanalysis_package_description;
	public static String preference_current_excluded_packages;
	public static String preference_custom_button_add_package;
	public static String preference_custom_button_remove_package;
	public static String preference_add_excluded_package;
	public static String preference_add_excluded_package_description;
	public static String preference_add_excluded_package_example;

	static {
		// Runs once, when the class is loaded, so the fields are filled before any caller reads
		// them.
		NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
	}
}
