/*
 * Receiver-based rule whose call graphs exclude the default VM packages except java.io. It does
 * this through one nested-package exclusion filter, built fresh on each call.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataFilter;
import com.ibm.rsaz.analysis.deepanalysis.java.filtersets.VMDefaultFilterSet;

import java.util.HashSet;
import java.util.Set;

public class AlwaysInvokeAfterReceiverJavaIOStream extends AlwaysInvokeAfterReceiver {

	@Override
	public Set<DeepAnalysisDataFilter> getFilters(){
		Set<String> execList = new HashSet<String>(new VMDefaultFilterSet());
		// Dropping java.io from the copied set leaves that package out of the exclusions.
		execList.remove("java.io"); //$NON-NLS-1$
		DeepAnalysisDataFilter filter = new NestedPackageExclusionFilter(execList);
		Set<DeepAnalysisDataFilter> filters = new HashSet<DeepAnalysisDataFilter>(1);
		filters.add(filter);
		return filters;
	}
}
