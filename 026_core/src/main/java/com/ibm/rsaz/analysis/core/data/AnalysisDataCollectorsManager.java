package com.ibm.rsaz.analysis.core.data;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.logging.Log;

/**
 * The data collectors contributed to the dataCollector extension point, found by id.
 */
public class AnalysisDataCollectorsManager {

	private static Map<String, DataCollector> collectors;

	private static synchronized Map<String, DataCollector> getCollectors() {
		if (collectors == null) {
			collectors = new HashMap<String, DataCollector>();
			for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(
					AnalysisCorePlugin.getPluginId(), "dataCollector")) { //$NON-NLS-1$
				try {
					collectors.put(config.getAttribute("id"), (DataCollector) config.createExecutableExtension("class")); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (CoreException e) {
					Log.severe(config.getAttribute("id"), e); //$NON-NLS-1$
				}
			}
		}
		return collectors;
	}

	/**
	 * @return the collector of the given id, or null if none is registered
	 */
	public static DataCollector getDataCollector(String id) {
		return getCollectors().get(id);
	}

	/**
	 * Releases the data of every collector at the end of an analysis run.
	 */
	public static void tearDown() {
		for (DataCollector collector : getCollectors().values()) {
			collector.tearDown();
		}
	}
}
