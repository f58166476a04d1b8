package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * Determines if an infix expression's right operand is of the specified type.
 *
 */
public class RightOperandRuleFilter extends AbstractRuleFilter {	
	private static final String SATISFIES_RIGHT_OPERAND = "satisfiesRightOperand"; //$NON-NLS-1$
	/**
	 * Used only when operands is null, i.e. when built with the single-modifier constructor.
	 */
	private int operand;
	/**
	 * When set, any one matching modifier is enough; the single operand field is then ignored.
	 */
	private int[] operands;
	
	/**
	 * Constructor that assigns the specified type modifier to the instance variable.
	 * @param modifier variable modifier
	 * @param inclusive true if the conditions should be inclusive
	 */
	public RightOperandRuleFilter(int modifier, boolean inclusive) {
		super(inclusive);
		this.operand = modifier;
	}
	
	/**
	 * Constructor that assigns the specified variable modifiers to the instance variable.
	 * @param modifiers modifier constraints
	 * @param inclusive true if the conditions should be inclusive
	 */
	public RightOperandRuleFilter(int[] modifiers, boolean inclusive) {
		super(inclusive);
		this.operands = modifiers;
	}

	/**
	 * Determines whether the specified statement or expression satisfies the rule.
	 * @param node ASTNode object
	 * @return true if the rule is satisfied; otherwise returns false
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);
		
		ITypeBinding binding = null;
		InfixExpression infixExpression;

		// Determine whether the ASTNode is of an expected type; if not,
		// write a severe message to the trace log.
		if (node.getNodeType() == ASTNode.INFIX_EXPRESSION) {
			infixExpression = (InfixExpression)node;
	    	// The raw right operand is resolved, parentheses included, unlike
	    	// RightOperandModifierRuleFilter.
	    	binding = infixExpression.getRightOperand().resolveTypeBinding();
	    }
		else
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_RIGHT_OPERAND, node.getClass().getName()}));		

	    // Unsupported nodes also land here, since binding is still null after the log call.
	    if(binding == null)
	    	return handleNullBinding();

	    if(operands == null) {
			return ASTHelperUtils.matchTypeModifier(binding, operand);
		} else {
			// An empty array never matches, so the filter returns false.
			for(int iCtr = 0; iCtr < operands.length; iCtr++) {
		    	if(ASTHelperUtils.matchTypeModifier(binding, operands[iCtr])){
		    		return true;
		    	}
		    }
			// No listed modifier matched the operand type.
			return false;
		}
	}
}
