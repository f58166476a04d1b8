package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Determines if a method's Nth parameter is of a particular type.
 *
 */
public class ParameterTypeRuleFilter extends AbstractRuleFilter {
	/**
	 * Passed to the log message as the name of the check, so the log shows which filter got an
	 * unsupported node.
	 */
	private static final String SATISFIES_PARAMETER_TYPE = "satisfiesParameterType"; //$NON-NLS-1$
	private String parameterType;
	/**
	 * Zero-based position into the parameter list; a negative value is never checked before
	 * indexing.
	 */
	private int parameterIndex;
	
	/**
	 * Constructor that assigns the specified parameter type and index to 
	 * instance variables.
	 * @param parameterType parameter type
	 * @param parameterIndex parameter index
	 * @param inclusive true if the conditions should be inclusive
	 */
	public ParameterTypeRuleFilter(String parameterType, int parameterIndex, boolean inclusive) {
		super(inclusive);
		this.parameterType = parameterType;
		this.parameterIndex = parameterIndex;
	}
	
	/**
	 * Constructor that assigns the specified argument type to the
	 * instance variable.
	 * @param argType argument type
	 * @param inclusive true if the conditions should be inclusive
	 */
	public ParameterTypeRuleFilter(String argType, boolean inclusive) {
		super(inclusive);
		this.parameterType = argType;
		// The two-argument form always tests the first parameter.
		this.parameterIndex = 0;
	}

	/**
	 * Determines whether the specified statement or expression satisfies the rule.
	 * @param node ASTNode object
	 * @return true if the rule is satisfied; otherwise returns false
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		// Success is reset to true on each call; handleNullBinding may change it when a binding
		// cannot be resolved.
		super.setSuccess(true);
		IMethodBinding binding = null;

		// Determine whether the ASTNode is of an expected type; if not,
		// write a severe message to the trace log.
		switch (node.getNodeType()) {
			case ASTNode.CLASS_INSTANCE_CREATION:
				ClassInstanceCreation classInstanceCreation = (ClassInstanceCreation) node;
				binding = classInstanceCreation.resolveConstructorBinding();
				break;
			case ASTNode.METHOD_DECLARATION:
				MethodDeclaration methodDeclaration = (MethodDeclaration) node;
				binding = methodDeclaration.resolveBinding();
				break;
			case ASTNode.METHOD_INVOCATION:
				MethodInvocation methodInvocation = (MethodInvocation) node;
				binding = methodInvocation.resolveMethodBinding();
				break;
			case ASTNode.SUPER_CONSTRUCTOR_INVOCATION:
				SuperConstructorInvocation superConstructorInvocation = (SuperConstructorInvocation) node;
				binding = superConstructorInvocation.resolveConstructorBinding();
				break;
			case ASTNode.SUPER_METHOD_INVOCATION:
				SuperMethodInvocation superMethodInvocation = (SuperMethodInvocation) node;
				binding = superMethodInvocation.resolveMethodBinding();
				break;
			default:
				// An unsupported node is only logged; binding stays null, so control falls through
				// to handleNullBinding rather than returning false directly.
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_PARAMETER_TYPE, node.getClass().getName()}));		
		}
		
		if(binding == null)
			return handleNullBinding();
	
		// Get parameter types of the binding object.
		ITypeBinding[] typeBindings = binding.getParameterTypes();
		
		// Only check the parameter if the method has it
		if( typeBindings.length > parameterIndex) {
			// Collator.equals compares with the default locale's collator rules, not
			// String.equals; the expected name must be fully qualified, e.g. "java.lang.String".
			return Collator.getInstance().equals(parameterType, typeBindings[parameterIndex].getQualifiedName());
		}
		else {
			// A method with fewer parameters than parameterIndex + 1 never matches, e.g. index 2
			// on a two-parameter method.
			return false;
		}
	}
}
