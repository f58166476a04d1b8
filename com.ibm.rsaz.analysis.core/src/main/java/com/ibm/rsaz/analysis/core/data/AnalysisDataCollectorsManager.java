package com.ibm.rsaz.analysis.core.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.logging.Log;

/**
 * The data collectors contributed to the dataCollector extension point, found by id.
 */
public class AnalysisDataCollectorsManager {

	private static Map<String, DataCollector> collectors;

	private static synchronized Map<String, DataCollector> getCollectors() {
		// Read once from the extension registry; extensions added later are not seen.
		if (collectors == null) {
			collectors = new HashMap<String, DataCollector>();
			for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(
					AnalysisCorePlugin.getPluginId(), "dataCollector")) { //$NON-NLS-1$
				try {
					// With a duplicate id the last contribution read wins; a class that fails to
					// load is logged and left out.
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

	/**
	 * Gives the options of the selected rules that are DataCollectionOptionsProviders to the
	 * collectors they require: a required collector takes the options it understands, a
	 * DataCollectionOptionsDelegate takes them all and hands them on to every other collector that
	 * understands them. Called before a run; tearDown clears the options.
	 */
	public static void addOptions(Collection<AbstractAnalysisElement> selectedElements) {
		Set<DataCollector> delegates = new HashSet<DataCollector>();
		for (AbstractAnalysisElement element : selectedElements) {
			if (element instanceof DataCollectionOptionsProvider) {
				DataCollectionOptionsProvider provider = (DataCollectionOptionsProvider) element;
				provider.populateOptions();
				Set<DataCollectionOptions> options = provider.getOptions();
				// Providers with no options or no required ids add nothing.
				if (options == null || provider.getBasicRequiredDataCollectorsID() == null) {
					continue;
				}
				for (String id : provider.getBasicRequiredDataCollectorsID()) {
					// An unknown id gives null, which neither instanceof check matches, so it is
					// skipped.
					DataCollector collector = getDataCollector(id);
					// A delegate receives options only if it is also an AbstractDataCollector.
					if (collector instanceof DataCollectionOptionsDelegate && collector instanceof AbstractDataCollector) {
						((AbstractDataCollector) collector).addOptions(options);
						delegates.add(collector);
					} else if (collector instanceof AbstractDataCollector) {
						addUnderstood((AbstractDataCollector) collector, options);
					}
				}
			}
		}
		// Runs after every provider has been handled, so each delegate is asked for its options
		// once, after all of them have been added.
		for (DataCollector delegate : delegates) {
			for (DataCollector collector : getCollectors().values()) {
				// A delegate never hands options back to itself.
				if (collector != delegate && collector instanceof AbstractDataCollector) {
					addUnderstood((AbstractDataCollector) collector,
							((DataCollectionOptionsDelegate) delegate).getOptionsToDelegate());
				}
			}
		}
	}

	private static void addUnderstood(AbstractDataCollector collector, Collection<? extends DataCollectionOptions> options) {
		for (DataCollectionOptions option : options) {
			if (collector.understands(option)) {
				// Options are added one at a time so a collector keeps only those it understands;
				// its set drops duplicates.
				collector.addOptions(Collections.singleton(option));
			}
		}
	}
}
