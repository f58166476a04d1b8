package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Composes two {@link IRuleFilter}s to produce a filter that matches when
 * either one of the component filters match
 * 
 */
public class LogicalOrRuleFilter extends AbstractRuleFilter {
	
	private IRuleFilter filter1;
	private IRuleFilter filter2;
	
	/**
	 * Takes two {@link IRuleFilter}s a produces one that matches when either
	 * the first or second match the same {@link ASTNode}
	 * 
	 * @param filter1
	 * @param filter2
	 */
	public LogicalOrRuleFilter(IRuleFilter filter1, IRuleFilter filter2) {
		// Always inclusive, regardless of the inclusiveness of the component filters.
		super(true);
		this.filter1 = filter1;
		this.filter2 = filter2;
	}
	
	@Override
	public boolean satisfies(ASTNode node) {
		// Both filters are always evaluated, without short-circuiting, so that both success flags
		// are current.
		boolean satisfied1 = filter1.satisfies(node);
		boolean satisfied2 = filter2.satisfies(node);

		// Success requires both components to succeed, even though only one of them has to match.
		setSuccess(filter1.isSuccessful() && filter2.isSuccessful());        
		
		if (satisfied1 || satisfied2) {
			return true;
		}
		
		return false;
	}

}
