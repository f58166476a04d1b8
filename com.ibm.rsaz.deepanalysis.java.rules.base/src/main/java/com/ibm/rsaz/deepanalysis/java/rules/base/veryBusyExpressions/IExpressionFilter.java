package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ssa.SSAInstruction;

/**
 * models a certain kind of expression
 * 
 */
public interface IExpressionFilter {
	/**
	 * Decides whether instruction s, executed in node, is one of the modelled expressions.
	 */
	public boolean accepts(CGNode node, SSAInstruction s);
}
