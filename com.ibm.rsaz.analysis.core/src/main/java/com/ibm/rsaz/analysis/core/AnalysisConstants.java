package com.ibm.rsaz.analysis.core;

/**
 * Constants of the analysis framework.
 */
public class AnalysisConstants {

	/**
	 * Read once, when the class loads.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	/** XML tag of each element type: 1 provider, 2 category, 3 rule, 4 result */
	public static final String[] XML_ELEMENT_TAGS = { "element", "provider", "category", "rule", "result" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
}
