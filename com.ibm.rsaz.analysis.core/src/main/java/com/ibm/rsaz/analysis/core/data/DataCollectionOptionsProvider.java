package com.ibm.rsaz.analysis.core.data;

import java.util.Set;

/**
 * A rule that gives options to the data collectors it requires.
 */
public interface DataCollectionOptionsProvider {

	/**
	 * @return the ids of the data collectors the rule needs
	 */
	Set<String> getBasicRequiredDataCollectorsID();

	/**
	 * Builds the options from the rule's parameters.
	 */
	void populateOptions();

	/**
	 * The options for the required collectors, as populateOptions builds them.
	 */
	Set<DataCollectionOptions> getOptions();
}
