package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.conditional;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfElseStatementRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfThenStatementRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.PrefixExpression;

/**
 * Rule to find negation (!) in if condition.
 *<p>
 * <strong>Examples</strong>
 * <pre>
 * public void function() {
 * ....
 *     <b>if</b> (!value || !!value2) {
 *       ...
 *     } else {
 *       ...
 *     }
 *     ...
 * }
 * </pre>
 * <strong>should be</strong>
 * <pre>
 * public void function() {
 * ....
 *     if (value || value2) {
 *       ...
 *     } else {
 *       ...
 *     }
 *     ...
 * }
 * </pre>
 */
public class RuleConditionalNegationIfCondition extends AbstractCodeReviewRule {

	private static final String DOM_INFIX_EXPRESSION = "org.eclipse.jdt.core.dom.InfixExpression"; //$NON-NLS-1$
	private static final String DOM_PARENTHESIZED_EXPRESSION = "org.eclipse.jdt.core.dom.ParenthesizedExpression"; //$NON-NLS-1$
	private static final String DOM_METHOD_INVOCATION = "org.eclipse.jdt.core.dom.MethodInvocation"; //$NON-NLS-1$
	private static final String DOM_PREFIX_EXPRESSION = "org.eclipse.jdt.core.dom.PrefixExpression"; //$NON-NLS-1$
	private static final String DOM_POSTFIX_EXPRESSION = "org.eclipse.jdt.core.dom.PostfixExpression"; //$NON-NLS-1$
	//define negation literal
	private static final String NOT = "!"; //$NON-NLS-1$

	/**
	 * Matches prefix expressions whose operator is "!"; the filter is shared by every analyze
	 * call, so it must not hold per-resource state.
	 */
	private static OperatorRuleFilter operatorFilter = new OperatorRuleFilter(NOT, true);
	//define filters for if then and/or if then else statements
	private static IRuleFilter ifFilters[] = { 
		new IfThenStatementRuleFilter(true), 
		new IfElseStatementRuleFilter(true)
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IF_STATEMENT);

		ASTHelper.satisfy(nodes, ifFilters);

		// After satisfy, the list holds only if statements that passed both if-then and if-else
		// filters, so every node here has an else branch.
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			IfStatement ifNode = (IfStatement)iter.next();

			//skip when the else statement is another if (if/else if chain)
			if (ifNode.getElseStatement().getNodeType() == ASTNode.IF_STATEMENT){
				// An else-if chain is skipped as a whole, so a negation in any link of such a
				// chain is never reported through this node.
				continue;
			}
			// Collects every prefix expression under the if statement, including those in the then
			// and else bodies, not only in the condition.
			List<ASTNode> opList = resource.getTypedNodeList(ifNode, ASTNode.PREFIX_EXPRESSION);
			ASTHelper.satisfy(opList, operatorFilter);

			for (Iterator<ASTNode> iter2 = opList.iterator(); iter2.hasNext();) {
				PrefixExpression op = (PrefixExpression)iter2.next();
				//flag the NOT only when it is the whole condition, or when it is inside parentheses
				//that are not within an infix, postfix or prefix expression or a method invocation
				if (!ifNode.getExpression().equals(op) &&
						(!ASTHelper.isInParentOfType(op, DOM_PARENTHESIZED_EXPRESSION, ifNode)||
							ASTHelper.isInParentOfType(op, "org.eclipse.jdt.core.dom.InfixExpression", ifNode)||
							ASTHelper.isInParentOfType(op, "org.eclipse.jdt.core.dom.PostfixExpression", ifNode)||
							ASTHelper.isInParentOfType(op, "org.eclipse.jdt.core.dom.PrefixExpression", ifNode)||
							ASTHelper.isInParentOfType(op, "org.eclipse.jdt.core.dom.MethodInvocation", ifNode))){ //$NON-NLS-1$
					// A negation nested in an operator or call is left alone, as is one outside
					// parentheses unless it is the entire condition; for example "if (!a)" and "if
					// ((!a))" are flagged, "if (!a || b)" is not.
					continue;
				}
				// Each qualifying negation is reported separately, so "if (!x)" with another
				// flagged negation yields two results.
				resource.generateResultsForASTNode(this, history.getHistoryId(), op);
			}
		}
	}
}
