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
 * A rule filter designed to filter nodes based on the class that declared them.
 * <p>
 * This check is based on {@link IMethodBinding#getDeclaringClass()}.
 */
public class DeclaringClassRuleFilter extends AbstractRuleFilter {
	
	private static final String SATISFIES_DECLARING_CLASS = "satisfiesDeclaringClass"; //$NON-NLS-1$
	
	/**
	 * The name of the declaring class to be filtered upon.
	 */
	private String className;
	
	/**
	 * Constructor
	 * 
	 * @param className The name of the declaring class
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public DeclaringClassRuleFilter(String className, boolean inclusive){
		super(inclusive);
		this.className = className;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node){
		IMethodBinding binding = null;
		super.setSuccess(true);
		switch(node.getNodeType()){
			case ASTNode.METHOD_DECLARATION:
				binding = ((MethodDeclaration)node).resolveBinding();
				break;
			case ASTNode.METHOD_INVOCATION:
				binding = ((MethodInvocation)node).resolveMethodBinding();
				break;
			case ASTNode.SUPER_METHOD_INVOCATION:
				binding = ((SuperMethodInvocation)node).resolveMethodBinding();
				break;
			case ASTNode.CLASS_INSTANCE_CREATION:
				binding = ((ClassInstanceCreation)node).resolveConstructorBinding();
				break;
			case ASTNode.SUPER_CONSTRUCTOR_INVOCATION:
				binding = ((SuperConstructorInvocation)node).resolveConstructorBinding();
				break;
				
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISFIES_DECLARING_CLASS, node.getClass().getName()}));
				break;
		}
		// Unsupported node types leave the binding null, so they also end up in the null-binding
		// handling after being logged.
		if(binding == null) {
			return handleNullBinding();
		}
		// Both method and constructor bindings are handled here, so a constructor is matched by
		// the class that declares it.
		ITypeBinding typeBinding = binding.getDeclaringClass();

		if(typeBinding == null) {
			return handleNullBinding();
		}
		// Collator equality uses the default locale's collation rules, so names that the collator
		// treats as equal match even if their characters are not identical.
		return Collator.getInstance().equals(typeBinding.getQualifiedName(), className);
	}
}
