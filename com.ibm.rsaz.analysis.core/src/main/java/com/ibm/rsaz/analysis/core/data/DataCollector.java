package com.ibm.rsaz.analysis.core.data;

import java.util.Set;

/**
 * Gathers data once per analysis run, on first request, for the rules that need it.
 */
public interface DataCollector {

	/**
	 * @return the collected data, gathered on the first call of a run
	 */
	AnalysisData getAnalysisData();

	/**
	 * Creates the empty data object that a run's collection fills.
	 */
	AnalysisData createAnalysisData();

	String getLabel();

	Set<DataCollectionOptions> getOptions();

	/**
	 * Releases the collected data at the end of a run.
	 */
	void tearDown();
}
