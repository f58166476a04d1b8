package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * 
 * Provides a logical AND on two rule filters
 *
 */
public class LogicalAndRuleFilter extends AbstractRuleFilter {
	
	private IRuleFilter filter1;
	private IRuleFilter filter2;
	
	/**
	 * Constructor.
	 *
	 * @param filter1
	 * @param filter2
	 */
	public LogicalAndRuleFilter(IRuleFilter filter1, IRuleFilter filter2) {
		// Passes true to the base so this combination is always inclusive, whatever the wrapped
		// filters use.
		super(true);
		this.filter1 = filter1;
		this.filter2 = filter2;	
	}

	/**
	 * Performs a logical And on two filters
	 * @param node
	 */	
	public boolean satisfies(IASTNode node) {
		// Short-circuits: the second filter is not consulted once the first rejects the node.
		if(filter1.satisfies(node) && filter2.satisfies(node)) {
			return true;
		}
		return false;
	}
}
