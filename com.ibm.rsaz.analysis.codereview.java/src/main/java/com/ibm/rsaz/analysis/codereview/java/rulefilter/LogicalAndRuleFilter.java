package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Composes two {@link IRuleFilter}s to produce a filter that matches when
 * both component filters match
 * 
 */
public class LogicalAndRuleFilter extends AbstractRuleFilter {
	
	private IRuleFilter filter1;
	private IRuleFilter filter2;
	
	/**
	 * Takes two {@link IRuleFilter}s a produces one that matches when both the 
	 * first and second match the same {@link ASTNode}
	 * 
	 * @param filter1
	 * @param filter2
	 */
	public LogicalAndRuleFilter(IRuleFilter filter1, IRuleFilter filter2) {
		
		// Inclusive only when both component filters are inclusive
		super(filter1.isInclusive() && filter2.isInclusive());
		
		this.filter1 = filter1;
		this.filter2 = filter2;
	}

	/**
	 * Both filters are always evaluated, even when the first fails, so that each sets its own
	 * success flag before it is read.
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		boolean satisfied1 = filter1.satisfies(node);
		boolean satisfied2 = filter2.satisfies(node);

		// The composite is successful only when both component filters succeeded on this node.
		setSuccess(filter1.isSuccessful() && filter2.isSuccessful());        
		
		if (satisfied1 && satisfied2) {
			return true;
		}
		
		return false;
	}

}
