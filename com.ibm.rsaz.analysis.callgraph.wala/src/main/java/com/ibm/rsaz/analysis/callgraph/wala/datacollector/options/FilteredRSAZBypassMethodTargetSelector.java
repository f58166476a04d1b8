/*
 * Extends the RSAZ bypass selector with a set of DeepAnalysisDataFilter objects that are consulted
 * first. A declaring class that any filter ignores makes the member ignorable; otherwise the
 * decision falls back to the superclass's API-type and entry-point checks.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataFilter;
import com.ibm.wala.ipa.callgraph.MethodTargetSelector;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.ipa.summaries.MethodSummary;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Method target selector which filters methods based on the filters available as part of a deep of a {@link DeepAnalysisDataFilter}  
 * 
 *
 */
public class FilteredRSAZBypassMethodTargetSelector extends RSAZBypassMethodTargetSelector 
{
	/**
	 * Starts as an empty set, and stays empty when the constructor receives null, so canIgnore can
	 * loop over it without a null check.
	 */
	Set<DeepAnalysisDataFilter> filters = new HashSet<DeepAnalysisDataFilter>(1);
	
	public FilteredRSAZBypassMethodTargetSelector(Set<TypeReference> _apiRefs, 
			                                      Set<DeepAnalysisDataFilter> filters, 
			                                      MethodTargetSelector parent, 
			                                      Map<MethodReference, MethodSummary> methodSummaries,
			                                      Set<Atom> ignoredPackages, IClassHierarchy cha) 
	{
		super(_apiRefs, parent, methodSummaries, ignoredPackages, cha);
		if (filters != null) 
		{
			this.filters = filters;
		}
	}
	
	
	@Override
	protected boolean canIgnore(MemberReference m) 
	{
		TypeReference t = m.getDeclaringClass();

		// Example: a member of com.foo.Bar has the type name Lcom/foo/Bar, so each filter is asked
		// about com/foo/Bar, and the first filter that says to ignore it ends the loop.
		for (DeepAnalysisDataFilter filter : filters) 
		{
			// the type name starts with 'L', which is stripped before matching
			if (filter.shouldIgnore(t.getName().toString().substring(1))) 
			{
				return true;
			}
		}
		
		// Only reached when no filter matches, so the superclass rules still apply on top of the
		// filters.
		return super.canIgnore(m);
	}

}
