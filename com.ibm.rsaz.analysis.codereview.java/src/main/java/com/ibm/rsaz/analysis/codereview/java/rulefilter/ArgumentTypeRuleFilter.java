package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * A rule filter which allows to filter on the type of an argument passed in by a method invocation.  For example, a
 * filter can be created which will only return MethodInvocation ASTNodes matching the specified type.
 */
public class ArgumentTypeRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_ARGUMENT_TYPE = "satisfiesArgumentType"; //$NON-NLS-1$
		
	/**
	 * The type name of the argument (for example, "java.lang.String")
	 */
	private String argumentType;
	
	/**
	 * The index of the argument
	 */
	private int argumentIndex;
	
	/**
	 * Constructor
	 * 
	 * @param typeName The name of the argument type
	 * @param argumentIndex The index of the argument to check
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ArgumentTypeRuleFilter(String typeName, int argumentIndex, boolean inclusive){
		super(inclusive);
		this.argumentType = typeName;
		this.argumentIndex = argumentIndex;
	}
	
	/**
	 * Constructor
	 * 
	 * @param typeName The name of the argument type
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ArgumentTypeRuleFilter(String typeName, boolean inclusive) {
		super(inclusive);
		this.argumentType = typeName;
		// Without an index the first argument is checked.
		this.argumentIndex = 0;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node){
		List<?> arguments = null;
		// Success is reset to true on every call so each evaluation starts from the same state
		// before any null-binding handling.
		super.setSuccess(true);
		switch(node.getNodeType()){
			case ASTNode.METHOD_INVOCATION:
				MethodInvocation methodInvocation = (MethodInvocation)node;
				arguments = methodInvocation.arguments();
				
				break;
			case ASTNode.SUPER_CONSTRUCTOR_INVOCATION:
				SuperConstructorInvocation superCons = (SuperConstructorInvocation)node;
				arguments = superCons.arguments();
				break;
				
			case ASTNode.SUPER_METHOD_INVOCATION:
				SuperMethodInvocation smi = (SuperMethodInvocation)node;
				arguments= smi.arguments();
				break;
				
			// Unsupported node types are logged and fall through with a null argument list.
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISFIES_ARGUMENT_TYPE, node.getClass().getName()}));
				break;
		}
		
		// The index must be below the argument count, so a call with fewer arguments than the
		// index is a non-match rather than an IndexOutOfBoundsException; unsupported node types
		// reach here with a null list and also return false.
		if(arguments != null && argumentIndex < arguments.size()){
			Expression argExpression = (Expression)arguments.get(argumentIndex);
			ITypeBinding typeBinding = argExpression.resolveTypeBinding();

			// Bindings can be unresolved, for example when the source was parsed without binding
			// resolution; the base class decides the outcome.
			if(typeBinding == null) {
				return handleNullBinding();
			}
			// The comparison is an exact, case-sensitive match on the fully qualified name, so
			// "String" does not match "java.lang.String".
			return typeBinding.getQualifiedName().equals(this.argumentType);
		}
		
		return false;
	}
}
