package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SuperFieldAccess;

/**
 * Matches any expression that has a match for a given operand modifier.
 * 
 */
public abstract class OperandModifierRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_MODIFIER = "satisfiesOperandModifier"; //$NON-NLS-1$
	private int modifier;

	/**
	 * Constructs a new {@link OperandModifierRuleFilter} that will match on the given operand modifier.
	 * 
	 * @param modifier
	 * @param inclusive
	 */
	public OperandModifierRuleFilter(int modifier, boolean inclusive) {
		super(inclusive);
		this.modifier = modifier;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);    // required to correctly calculate success for the entire satisfies method.
		
		// Subclasses choose which operand is tested; null means the node is unsupported.
		Expression operandExpr = getOperandExpr(node);
		if (operandExpr != null) {
			// Only fields and names have a binding that is checked, so an operand such as a method
			// call or a literal yields false without an error.
			return isNodeModifierSatisfied(operandExpr,modifier);
		}
		
		Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISFIES_MODIFIER, node.getClass().getName()}));
		return false;
	}

	/**
	 * Returns the interesting operand expression from the passed in ASTNode.
	 * @param node
	 * @return the operand expression, or null if the node is not supported
	 */
	protected abstract Expression getOperandExpr(ASTNode node);
	
	/**
	 * A helper to see if a given AST node matches the passed in modifier.
	 * @param node
	 * @param modifier
	 * @return true if the node's binding matches the modifier
	 */
	public static boolean isNodeModifierSatisfied(ASTNode node,int modifier) {
		// A null node yields false and is not reported as an error.
		if (node == null) return false;
		
		Object o = null;
		switch (node.getNodeType()) {
		case ASTNode.FIELD_ACCESS:
			FieldAccess access = (FieldAccess) node;
			o = access.resolveFieldBinding();
			break;
			
		case ASTNode.QUALIFIED_NAME:
		case ASTNode.SIMPLE_NAME:
			Name name = (Name) node;
			o = name.resolveBinding();
			break;
			
		case ASTNode.SUPER_FIELD_ACCESS:
			SuperFieldAccess superAccess = (SuperFieldAccess) node;
			o = superAccess.resolveFieldBinding();
			break;
			
		default:
			break;
		}
		
		if (o != null) {
			// The cast holds because every branch assigns only a field binding or a name binding.
			return ASTHelperUtils.matchBindingModifier((IBinding)o,modifier);
		}
		
		return false;
	}
}
