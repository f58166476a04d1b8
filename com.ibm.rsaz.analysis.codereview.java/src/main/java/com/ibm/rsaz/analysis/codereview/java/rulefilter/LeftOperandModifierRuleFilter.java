package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * Matches any expression that has a match for a given operand modifier on the left hand side of
 * the expression.
 *
 */
public class LeftOperandModifierRuleFilter extends OperandModifierRuleFilter {

	/**
	 * Constructs a new {@link LeftOperandModifierRuleFilter} that will match on the given operand modifier.
	 *
	 * @param modifier
	 * @param inclusive
	 */
	public LeftOperandModifierRuleFilter(int modifier, boolean inclusive) {
		super(modifier, inclusive);
	}

	@Override
	protected Expression getOperandExpr(ASTNode node) {
		if (node.getNodeType() == ASTNode.INFIX_EXPRESSION) {
			// Parentheses are stripped first, so "(x) + 1" tests the binding of x rather than a
			// parenthesized expression, which isNodeModifierSatisfied would not match.
			return ASTHelper.removeParenthesis(((InfixExpression)node).getLeftOperand());
		}

		// Null tells the base class the node kind is unsupported, which it logs as a severe error.
		return null;
	}
}
