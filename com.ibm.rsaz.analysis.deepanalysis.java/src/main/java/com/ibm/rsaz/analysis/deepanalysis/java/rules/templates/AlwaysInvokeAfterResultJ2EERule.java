/*
 * Result-based rule whose call graphs exclude the packages of the default VM filter set.
 * getFilters copies that set into one nested-package exclusion filter and returns it alone, in a
 * new set on each call.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataFilter;
import com.ibm.rsaz.analysis.deepanalysis.java.filtersets.VMDefaultFilterSet;

import java.util.HashSet;
import java.util.Set;

public class AlwaysInvokeAfterResultJ2EERule extends AlwaysInvokeAfterResult {

	@Override
	public Set<DeepAnalysisDataFilter> getFilters(){
		Set<String> execList = new HashSet<String>(new VMDefaultFilterSet());
		DeepAnalysisDataFilter filter = new NestedPackageExclusionFilter(execList);
		Set<DeepAnalysisDataFilter> filters = new HashSet<DeepAnalysisDataFilter>(1);
		filters.add(filter);
		return filters;
	}
}
