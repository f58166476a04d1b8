/*
 * Loads the message bundle once, when the class is first used, and looks up strings by key; a key
 * missing from the bundle comes back wrapped in exclamation marks.
 */
package com.ibm.rsaz.analysis.java.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages { 
	private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.java.core.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {

	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// For example, a missing key "X" returns "!X!".
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
