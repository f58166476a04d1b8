package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import java.util.Set;

import org.eclipse.jdt.core.IMethod;

/**
 * The options of type method selectors that are required not to get trimmed during trimming operation  
 * 
 *
 */
public class MustReferenceMethodOptions extends AbstractMethodSelectorOption
{
	public final static String TYPE = "com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.MustReferenceMethodOptions";
	
	public MustReferenceMethodOptions(Set<IMethod> _methods, String ruleIDValue) 
	{
		super(_methods,ruleIDValue);
	}
	
	/**
	 * Subclasses such as DetailedMustReferenceMethodOptions inherit this type, and the bypass
	 * selector's instanceof check includes them too.
	 */
	public String getType()
	{
		return TYPE;
	}
}
