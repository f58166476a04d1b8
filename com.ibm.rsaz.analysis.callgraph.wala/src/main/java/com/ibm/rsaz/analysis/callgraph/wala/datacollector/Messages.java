package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for externalized messages.
 */
public class Messages {
	private static final String BUNDLE_NAME = 
	                                    "com.ibm.rsaz.analysis.callgraph.wala.datacollector.messages"; //$NON-NLS-1$

	public static final String DeepAnalysisDataCollector_LABEL = "DeepAnalysisDataCollector.LABEL"; //$NON-NLS-1$
	public static final String WalaSourceCodeCallGraphDataCollector_Label = "WalaSourceCodeCallGraphDataCollector.Label"; //$NON-NLS-1$
	public static final String EntryPointDataCollector_Label = "EntryPointDataCollector.LABEL"; //$NON-NLS-1$
	public static final String ClassHierarchyBuilding_LABEL = "ClassHierarchyBuilding.LABEL"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {	
	}

	/**
	 * Returns the proper externalized string if it exists.
	 * @param key
	 * @return an externalized string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in '!', for example "!X.LABEL!", rather than
			// throwing.
			return '!' + key + '!';
		}
	}
}
