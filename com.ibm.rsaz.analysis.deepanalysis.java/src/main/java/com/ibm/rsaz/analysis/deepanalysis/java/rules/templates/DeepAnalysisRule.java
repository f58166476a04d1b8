package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataFilter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the deep-analysis rules: rules run once per analysis on the call graphs of the deep
 * analysis data, not per resource.
 */
public abstract class DeepAnalysisRule extends AbstractAnalysisRule {

	/**
	 * @return the filters of the classes whose methods the rule's call graphs leave out; none by
	 *         default
	 */
	public Set<DeepAnalysisDataFilter> getFilters() {
		// A new set on every call, so callers may add to it; subclasses override this to supply
		// filters.
		return new HashSet<DeepAnalysisDataFilter>(1);
	}
}
