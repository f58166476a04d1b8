/*
 * Binds the localized console and log message strings used by the command-line analysis to a
 * properties bundle, loading it once when the class is first loaded.
 */
package com.ibm.rsaz.analysis.commandline;

import org.eclipse.osgi.util.NLS;

/**
 * See properties file for descriptive messages for each message tag.
 */
public class Messages extends NLS {
/**
 * The bundle name is the plugin's symbolic name plus ".messages", so Activator.getDefault() must
 * return a non-null instance before this class loads or its initializer fails.
 */
private static final String BUNDLE_NAME = Activator.getDefault().getBundle().getSymbolicName() + ".messages";
public static String invalid_option;
public static String catalina_configuration_error1;
public static String catalina_configuration_error2;
public static String report_title_executed_rules;
public static String report_title_scanned_resources;
public static String rule_line;
public static String report_url_project;
public static String report_url;
public static String top_menu_root;
public static String top_menu_scan;
public static String rule_file_not_specified_error;
public static String rule_file_missing_error;
public static String result_count_assignment;

static {
    // NLS assigns each public static String field the bundle value whose key matches the field's
    // name.
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
}
}
