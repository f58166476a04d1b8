package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.IMethod;

/**
 * The abstract class for the method selector options carried as part of the {@link EntryPointsDataCollector} data structure to define the starting and ending points of the analysis scope
 * 
 *
 */
public abstract class AbstractMethodSelectorOption implements DataCollectionOptions
{
	private Set<IMethod> methods;
	private String ruleID = "";
	
	public AbstractMethodSelectorOption(Set<IMethod> _methods, String ruleIDValue)
	{
		methods = _methods;
		// Overwrites the empty default, so a null argument leaves ruleID null.
		ruleID = ruleIDValue;
	}
	
	/**
	 * @return the set of methods that define the points of interests in the call graph. The option gets translated into either start or end method points of the analysis scope
	 */
	public Set<IMethod> getMethods() 
	{
		// Returns a new copy on each call, so callers can change the result without touching this
		// option; a null set gives an empty set.
		Set<IMethod> _methods = new HashSet<IMethod>(1);

		if(methods!=null)
		{	
			_methods.addAll(methods);	
		}
		
		return _methods;
	}
	
	/**
	 * @return A string identifying this option for UI purpose
	 */
	public abstract String getType();
	
	public String getRuleID()
	{
		return ruleID;
	}
}
