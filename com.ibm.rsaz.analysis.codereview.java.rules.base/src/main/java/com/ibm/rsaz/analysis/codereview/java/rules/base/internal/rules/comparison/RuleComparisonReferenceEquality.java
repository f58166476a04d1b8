/*
 * Reports == and != infix expressions that pass the filters, unless either operand resolves to a
 * primitive type. ASTHelper.satisfy first prunes the list by operator and operand, then the loop
 * drops primitive comparisons through the iterator. Whatever remains is reported in a single call.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LeftOperandRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.RightOperandRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * Flags == and != comparisons between references, which test object identity
 * rather than content. Comparisons with a primitive operand are not reported.
 */
public class RuleComparisonReferenceEquality extends AbstractCodeReviewRule {

	private static final String[] OPERATORS = {"==","!="}; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Passed with the flag false to both the left and the right operand filter.
	 */
	private static final int[] OPERANDS = {8, 9};

	private static IRuleFilter[] EXPFILTERS = {
		
		new OperatorRuleFilter(OPERATORS,true),
		new LeftOperandRuleFilter(OPERANDS, false),
		new RightOperandRuleFilter(OPERANDS, false)
	};

	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION);
		ASTHelper.satisfy(list, EXPFILTERS);
		
		for (Iterator<ASTNode> it = list.iterator();it.hasNext();) {
			InfixExpression tempInf = (InfixExpression)it.next();
			
			ITypeBinding leftBinding = tempInf.getLeftOperand().resolveTypeBinding();
			ITypeBinding rightBinding = tempInf.getRightOperand().resolveTypeBinding();
			
			
			// && binds tighter than ||, so this reads as (left non-null and primitive) or (right
			// non-null and primitive). For obj == 0 the int side removes the expression, while a
			// side whose binding is null never removes it alone.
			if (leftBinding != null && leftBinding.isPrimitive() || rightBinding != null && rightBinding.isPrimitive()) {
				// remove from list -- primitive comparisons are not reported
				it.remove();
			}
		}
		
		// Reports every expression left after the removals, all under the same history id.
		resource.generateResultsForASTNodes(this, history
				.getHistoryId(), list);
	}
	
	

}
