/*
 * Holds the localized strings for the method-mapping parameter UI. The static initializer calls
 * NLS.initializeMessages, which fills each public static String field from the messages bundle by
 * matching property keys to field names.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.ui;

import org.eclipse.osgi.util.NLS;

	public class Messages extends NLS {
		private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.deepanalysis.java.ui.messages"; //$NON-NLS-1$

		public static String MethodMappingParameterStyle_add_button_label;
		public static String MethodMappingParameterStyle_first_method_message;
		public static String MethodMappingParameterStyle_remove_button_label;
		public static String MethodMappingParameterStyle_second_method_message;
		public static String MethodMappingParameterStyle_first_type_message;
		public static String MethodMappingParameterStyle_second_type_message;

		static {
			// initialize resource bundle
			NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		}

		/**
		 * No instances are created; callers read the static fields directly.
		 */
		private Messages() {
		}
	}
