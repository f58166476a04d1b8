/*
 * Holds the application-context keys the compatibility helpers use for an XML input stream, its
 * close flag and an encoding list.
 */
package com.ibm.rsaz.analysis.birt.compatibility;

public class RsarReportConstants {
	// Constants related to Appcontext properties
	protected final static String APPCONTEXT_INPUTSTREAM = "org.eclipse.datatools.enablement.oda.xml.inputStream";
	protected final static String APPCONTEXT_CLOSEINPUTSTREAM = "org.eclipse.datatools.enablement.oda.xml.closeInputStream";
	protected final static String CONST_PROP_ENCODINGLIST = "ENCODINGLIST";
}
