package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;

/**
 * Determines if an expression or statement satisfies the specified return type.
 *
 */
public class ReturnTypeRuleFilter extends AbstractRuleFilter {	
	/**
	 * Name of this check as written to the log for unsupported nodes.
	 */
	private static final String SATISFIES_RETURN_TYPE = "satisfiesReturnType"; //$NON-NLS-1$
	private String returnType;
	
	/**
	 * Constructor that assigns the specified return type to the instance variable.
	 * @param returnType return type that is used to determine the rule validity
	 * @param inclusive true if the conditions should be inclusive
	 */
	public ReturnTypeRuleFilter(String returnType, boolean inclusive) {
		super(inclusive);
		this.returnType = returnType;
	}

	/**
	 * Determines whether the specified statement or expression satisfies the rule.
	 * @param node ASTNode object
	 * @return true if the rule is satisfied; otherwise returns false
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		// Reset on each call; handleNullBinding may change it for unresolved bindings.
		super.setSuccess(true);

		// Determine whether the ASTNode is of an expected type; if not,
		// write a severe message to the trace log and return false.
		switch (node.getNodeType()) {
			case ASTNode.METHOD_DECLARATION: 
				MethodDeclaration declaration = (MethodDeclaration) node;
				Type type = declaration.getReturnType2();

				// No return type, e.g. for constructors
				if(type == null) {
					// Constructors return false here rather than going through handleNullBinding,
					// since missing return type is not a resolution failure.
					return false;
				}

				ITypeBinding binding = type.resolveBinding();
				
				if (binding == null) {
					// Unresolved binding
					return handleNullBinding();
				}
				// Return true or false if return type is equal to declaration return type.
				else if (returnType != null && Collator.getInstance().equals(type.resolveBinding().getQualifiedName(), returnType)) {
					return true;
				} else {
					return false;
				}
			case ASTNode.METHOD_INVOCATION:
				MethodInvocation methodInvocation = (MethodInvocation) node;
				IMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
				
				if (methodBinding == null) { 
					// Unresolved binding
					return handleNullBinding();
				}
				else { 
					// Void methods report the name "void", so a returnType of "void" matches them.
					return returnType != null && Collator.getInstance().equals(methodBinding.getReturnType().getQualifiedName(), returnType);
				}
			case ASTNode.SUPER_METHOD_INVOCATION: 
				SuperMethodInvocation superMethodInvocation = (SuperMethodInvocation) node;
				IMethodBinding superMethodBinding = superMethodInvocation.resolveMethodBinding();
				
				if (superMethodBinding == null) { 
					// Unresolved binding
					return handleNullBinding();
				}
				else { 
					return returnType != null && Collator.getInstance().equals(superMethodBinding.getReturnType().getQualifiedName(), returnType);
				}
		}
		
		// Reached only for node types other than the three cases, each of which returns on its
		// own.
		Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_RETURN_TYPE, node.getClass().getName()}));
		return false;	
	}
}
