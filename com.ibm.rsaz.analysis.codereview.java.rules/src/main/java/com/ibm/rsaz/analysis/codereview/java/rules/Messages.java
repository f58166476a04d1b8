/*
 * Holds localized message strings as public static fields, which NLS fills from the named
 * properties bundle when the class is first loaded.
 */
package com.ibm.rsaz.analysis.codereview.java.rules;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.codereview.java.rules.messages";  //$NON-NLS-1$

	@Deprecated 
	public static String copyright_ignore;
	
	@Deprecated
	public static String copyright_date;

	static {
		// load message values from bundle file
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
