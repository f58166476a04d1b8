package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * Determines if an infix expression's right operand has the specified
 * modifier.
 *
 */
public class RightOperandModifierRuleFilter extends OperandModifierRuleFilter {
	
	/**
	 * Constructor that passes the specified modifier to the superclass.
	 * @param modifier operand modifier
	 * @param inclusive true if the conditions should be inclusive
	 */
	public RightOperandModifierRuleFilter(int modifier, boolean inclusive) {
		// The modifier test itself lives in the superclass; this class supplies only which operand
		// to test.
		super(modifier, inclusive);
	}

	/**
	 * Returns an operand expression.
	 * @param node AST node
	 * @return a AST expression specific to subclass implementation
	 */
	@Override
	protected Expression getOperandExpr(ASTNode node) {
		Expression expr = null;
		
		// Determine whether the ASTNode is of an expected type; if not,
		// return null.
		if (node.getNodeType() == ASTNode.INFIX_EXPRESSION) {
			// Parentheses are stripped so that (a + b) is tested as the inner expression, not as a
			// parenthesized node.
			expr = ASTHelper.removeParenthesis(((InfixExpression)node).getRightOperand());
		}
		
		// Null for any node that is not an infix expression.
		return expr;
	}
}
