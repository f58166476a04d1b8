package com.ibm.rsaz.analysis.core.data;

/**
 * The data a data collector gathers for the rules of an analysis run.
 */
public interface AnalysisData {
}
