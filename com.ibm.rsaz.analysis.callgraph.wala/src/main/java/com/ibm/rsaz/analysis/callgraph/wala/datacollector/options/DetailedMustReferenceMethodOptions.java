/*
 * Carries must-reference options as a list of method pairs instead of a method set. The superclass
 * gets null, so getMethods is overridden to return the distinct start method of every pair, and
 * any consumer that checks for MustReferenceMethodOptions also sees these start methods.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.MethodPair;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.IMethod;

public class DetailedMustReferenceMethodOptions extends MustReferenceMethodOptions
{
	private List<MethodPair> methodPairs;

	public DetailedMustReferenceMethodOptions(List<MethodPair> methodPairs, String ruleIDValue) 
	{
		super(null,ruleIDValue);		
		this.methodPairs = methodPairs;
	}
	
	@Override
	public Set<IMethod> getMethods() 
	{
		if (methodPairs == null || methodPairs.isEmpty()) 
		{
			// Null and empty lists both give an immutable empty set.
			return Collections.emptySet();		
		} 
		else 
		{
			Set<IMethod> methods = new HashSet<IMethod>(methodPairs.size());
			for (MethodPair methodPair : methodPairs) 
			{
				methods.add(methodPair.getStartMethod());
			}
			
			return methods;
		}
	}
	
	public List<MethodPair> getMethodPairs() 
	{
		// Returns the list held by this option, not a copy.
		return methodPairs;
	}
}
