package com.ibm.rsaz.analysis.core.data;

import java.util.Set;

/**
 * A data collector that hands the options it received on to the collectors it uses.
 */
public interface DataCollectionOptionsDelegate {

	/**
	 * The options this collector passes on to the collectors it uses.
	 */
	Set<? extends DataCollectionOptions> getOptionsToDelegate();
}
