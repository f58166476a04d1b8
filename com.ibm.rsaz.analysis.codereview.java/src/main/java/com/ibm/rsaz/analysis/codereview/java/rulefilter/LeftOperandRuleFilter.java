package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * Matches infix expressions whose left operand type matches the given operand type.
 * 
 */
public class LeftOperandRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_LEFT_OPERAND = "satisfiesLeftOperand"; //$NON-NLS-1$
	private int operand;
	/**
	 * When operands is non-null it takes precedence and operand is ignored; the single-value
	 * constructor leaves operands null.
	 */
	private int[] operands;

	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given 
	 * operand type.
	 * 
	 * @param operand        the operand type to match
	 * @param inclusive
	 */
	public LeftOperandRuleFilter(int operand, boolean inclusive) {
		super(inclusive);
		this.operand = operand;
	}
	
	/**
	 * Constructs a new {@link IRuleFilter} that will match on any of the given
	 * operand types.
	 * 
	 * @param operands       the operand types to match
	 * @param inclusive
	 */
	public LeftOperandRuleFilter(int operands[], boolean inclusive) {
		super(inclusive);
		this.operands = operands;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);
		ITypeBinding typeBinding = null;
		
		// For a non-infix node typeBinding stays null, so after logging the error the result also
		// comes from handleNullBinding.
		if (node.getNodeType() == ASTNode.INFIX_EXPRESSION) {
			typeBinding = ((InfixExpression)node).getLeftOperand().resolveTypeBinding();
		} else {
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISFIES_LEFT_OPERAND, node.getClass().getName()}));
		}
        if (typeBinding == null){
        	return handleNullBinding();
        }
		if (operands == null) {
			return ASTHelperUtils.matchTypeModifier(typeBinding, operand);
		} else {
			// Matches if any listed operand type matches; an empty array never matches.
			for (int iCtr = 0; iCtr < operands.length; iCtr++) {
				if (ASTHelperUtils.matchTypeModifier(typeBinding, operands[iCtr])) {
					return true;
				}
			}
			return false;
		}
	}

}
