package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;

/**
 * Matches all expressions whose operator equals the given operator.
 * 
 */
public class OperatorRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_OPERATOR = "satisfiesOperator"; //$NON-NLS-1$
	private String operator;
	/**
	 * When operators is non-null it takes precedence over operator.
	 */
	private String[] operators;

	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given operator.
	 * 
	 * @param operator        the operator to match
	 * @param inclusive
	 */
	public OperatorRuleFilter(String operator, boolean inclusive) {
		super(inclusive);
		this.operator = operator;
	}
	
	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given operators.
	 * 
	 * @param operators    the operators to match
	 * @param inclusive
	 */
	public OperatorRuleFilter(String[] operators, boolean inclusive) {
		super(inclusive);
		this.operators = operators;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);    // required to correctly calculate success for the entire satisfies method.
		String operatorString = null;

		switch (node.getNodeType()) {
		case ASTNode.ASSIGNMENT:
			// Operator toString gives the source token, for example "+=" or "++", so the
			// configured strings must use that form.
			operatorString = ((Assignment) node).getOperator().toString();
			break;
			
		case ASTNode.INFIX_EXPRESSION:
			operatorString = ((InfixExpression) node).getOperator().toString();
			break;
			
		case ASTNode.POSTFIX_EXPRESSION:
			operatorString = ((PostfixExpression) node).getOperator().toString();       
			break;
			
		case ASTNode.PREFIX_EXPRESSION:
			operatorString = ((PrefixExpression) node).getOperator().toString();       
			break;

		default:
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISFIES_OPERATOR, node.getClass().getName()}));
			break;
		}
		
		if (operatorString != null) {
			if (operators == null) {
				// Compares with the default-locale Collator rather than String.equals.
				return Collator.getInstance().equals(operatorString,operator);
			} else {
				// An empty operators array never matches.
				for (int iCtr = 0; iCtr < operators.length; iCtr++) {
					if (Collator.getInstance().equals(operatorString,operators[iCtr])) {
						return true;
					}
				}
				return false;
			}
			} else {
				// no operator could be determined for this node, so the filter is not successful
				setSuccess(false);
            }
		return false;
	}

}
