package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Returns true if a variable declaration's type is of a particular type.
 *
 */
public class TypeRuleFilter extends AbstractRuleFilter {
	/**
	 * Name of this check as written to the log for unsupported nodes.
	 */
	private static final String SATISFIES_TYPE = "satisfiesType"; //$NON-NLS-1$
	private String typeName;
	
	/**
	 * Constructor assigns the specified variable type name to the
	 * instance variable.
	 * @param typeName variable type name
	 * @param inclusive true if the conditions should be inclusive
	 */
	public TypeRuleFilter(String typeName, boolean inclusive) {
		super(inclusive);
		this.typeName = typeName;
	}

	/**
	 * Determines whether the specified statement or expression satisfies this rule.
	 * @param node ASTNode object
	 * @return true if the rule is satisfied; otherwise returns false
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);
		// Stays null for unsupported nodes, which then go to handleNullBinding after logging.
		IVariableBinding binding = null;
		
		// Determine whether the ASTNode is of an expected type; if not,
		// write a severe message to the trace log.
		switch (node.getNodeType()) {
			case ASTNode.SINGLE_VARIABLE_DECLARATION:
				SingleVariableDeclaration variableDeclaration = 
					(SingleVariableDeclaration) node;
				binding = variableDeclaration.resolveBinding();
				break;
			case ASTNode.VARIABLE_DECLARATION_FRAGMENT:
				VariableDeclarationFragment variableFragment = 
					(VariableDeclarationFragment) node;
				// A fragment covers one name in a multi-variable declaration such as int a, b;
				// each is checked separately.
				binding = variableFragment.resolveBinding();
				break;
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_TYPE, node.getClass().getName()}));		
		}
		
		if(binding == null)
			return handleNullBinding();
	
		// Arrays compare by their qualified name with brackets, e.g. "java.lang.String[]"; the
		// comparison uses the default-locale collator.
		return Collator.getInstance().equals(binding.getType().getQualifiedName(), typeName);
	}
}
