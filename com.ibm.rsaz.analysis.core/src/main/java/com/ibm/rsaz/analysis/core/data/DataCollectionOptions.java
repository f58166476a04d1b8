package com.ibm.rsaz.analysis.core.data;

/**
 * What a rule asks a data collector to gather. Collectors tell options apart by their class.
 */
public interface DataCollectionOptions {
}
