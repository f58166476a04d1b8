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
 * Rule filter implementation for checking a method's return type. The filter must be created 
 * with a String representing the fully-qualified name of the return type that is to be checked
 * against.  If the checked type is null and the specified type is null then this match will
 * be seen as a direct match.
 */
public class ReturnTypeRuleFilter extends AbstractRuleFilter
{
	private static final String SATISFIES_RETURN_TYPE = "satisfiesReturnType"; //$NON-NLS-1$
	/**
	 * Fully qualified name compared against the resolved return type; null matches only a
	 * constructor declaration.
	 */
	private String returnType;

	/**
	 * Constructor
	 *
	 * @param returnType String representing the return type to check for
	 * @param inclusive whether this filter should be inclusive
	 */
	public ReturnTypeRuleFilter( String returnType, boolean inclusive )
	{
		super(inclusive);
		this.returnType = returnType;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		// Success is set before the switch, so unsupported node types still leave it true while
		// returning false.
		super.setSuccess(true);

		switch (node.getNodeType()) {
			case ASTNode.METHOD_DECLARATION:
				final MethodDeclaration methodDeclaration = (MethodDeclaration)node;
				final Type nodeReturnType = methodDeclaration.getReturnType2();
				// Constructors have no return type node; they match only when this filter was
				// built with a null type.
				if ((nodeReturnType == null) && (returnType == null)) //this is a match case if both types are null
					return true; 
				// The node check is always true at this point, because node was already
				// dereferenced by the switch.
				if ((nodeReturnType != null) && (node != null)) { //if none of the two types are null
					final ITypeBinding typeBinding = nodeReturnType.resolveBinding(); //only type binding for return types
					if (typeBinding == null) //this is a weak condition applied if the compilation is broken
						return handleNullBinding();
					// A null filter type never matches a method that has a return type. Collator
					// equality depends on the default locale and its strength settings, which can
					// be looser than String.equals.
					return ((returnType != null) 
							&& Collator.getInstance().equals(nodeReturnType.resolveBinding().getQualifiedName(), returnType)); //if the return type is a match
				} else { //no more case we are interested in
					return false;
				}
			case ASTNode.METHOD_INVOCATION:
				final MethodInvocation methodInvocation = (MethodInvocation)node;
				final IMethodBinding methodInvocationBinding = methodInvocation.resolveMethodBinding();
				if (methodInvocationBinding == null) //this is a weak condition applied if the compilation is broken
					return handleNullBinding(); 
				// A null filter type is checked first, as it is for declarations.
				return ((returnType != null)
						&& Collator.getInstance().equals(methodInvocationBinding.getReturnType().getQualifiedName(), returnType)); //if the return type is a match
			case ASTNode.SUPER_METHOD_INVOCATION:
				final SuperMethodInvocation superMethodInvocation = (SuperMethodInvocation)node;
				final IMethodBinding superMethodInvocationBinding = superMethodInvocation.resolveMethodBinding();
				if (superMethodInvocationBinding == null) //this is a weak condition applied if the compilation is broken
					return handleNullBinding();
				return ((returnType != null)
						&& Collator.getInstance().equals(superMethodInvocationBinding.getReturnType().getQualifiedName(), returnType)); //if the return type is a match
			default:
				// Only declarations and method invocations are supported; anything else is logged
				// and gives false.
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_RETURN_TYPE, node.getClass().getName()}));
			}

		return false;
	}
}
