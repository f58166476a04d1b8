/*
 * A method selector option that keeps the given methods and rule ID unchanged and reports its own
 * fully qualified class name as its type.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import java.util.Set;

import org.eclipse.jdt.core.IMethod;

public class ExactMethodMatchOption extends AbstractMethodSelectorOption 
{
	public final static String TYPE = "com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.ExactMethodMatchOption";
	
	public ExactMethodMatchOption(Set<IMethod> _methods, String ruleIDValue) 
	{
		super(_methods,ruleIDValue);
	}

	@Override
	public String getType() 
	{
		return TYPE;
	}

}
