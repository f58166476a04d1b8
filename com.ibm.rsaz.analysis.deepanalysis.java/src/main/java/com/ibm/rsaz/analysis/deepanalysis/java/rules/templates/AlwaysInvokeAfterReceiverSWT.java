/*
 * Receiver-based rule that filters call graphs with two nested-package exclusion filters. One
 * covers the default VM packages and the other the default SWT packages; both are returned in a
 * new set on each call.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataFilter;
import com.ibm.rsaz.analysis.deepanalysis.java.filtersets.SWTDefaultFilter;
import com.ibm.rsaz.analysis.deepanalysis.java.filtersets.VMDefaultFilterSet;

import java.util.HashSet;
import java.util.Set;

public class AlwaysInvokeAfterReceiverSWT extends AlwaysInvokeAfterReceiver {

	@Override
	public Set<DeepAnalysisDataFilter> getFilters(){
		Set<DeepAnalysisDataFilter> filters = new HashSet<DeepAnalysisDataFilter>(1);
		Set<String> execList = new HashSet<String>(new VMDefaultFilterSet());
		DeepAnalysisDataFilter filter = new NestedPackageExclusionFilter(execList);
		filters.add(filter);
		// A new set is built here, so the first filter keeps its own set unchanged.
		execList = new HashSet<String>(new SWTDefaultFilter());
		filter = new NestedPackageExclusionFilter(execList);
		filters.add(filter);
		return filters;
	}
}
