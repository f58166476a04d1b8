package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * A rule filter that filters on the number of exceptions thrown by a method declaration or method invocation.
 * For example, a filter can be created that excludes all MethodInvocation nodes that do not throw 
 * 3 exceptions.
 */
public class ExceptionCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_EXCEPTION_COUNT = "satisfiesExceptionCount"; //$NON-NLS-1$
	
	/**
	 * The number of exceptions thrown by a method
	 */
	private int exceptionCount;
	
	/**
	 * Constructor
	 * 
	 * @param exceptionCount The number of exceptions thrown by a method
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ExceptionCountRuleFilter(int exceptionCount, boolean inclusive){
		super(inclusive);
		this.exceptionCount = exceptionCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node){
		super.setSuccess(true);
		IMethodBinding binding = null;
		switch(node.getNodeType()){
			case ASTNode.METHOD_DECLARATION:
				MethodDeclaration md = (MethodDeclaration)node;
				binding = md.resolveBinding();
				break;
			case ASTNode.METHOD_INVOCATION:
				MethodInvocation mi = (MethodInvocation)node;
				binding = mi.resolveMethodBinding();
				break;
			case ASTNode.SUPER_METHOD_INVOCATION:
				SuperMethodInvocation smi = (SuperMethodInvocation)node;
				binding = smi.resolveMethodBinding();
				break;
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISFIES_EXCEPTION_COUNT, node.getClass().getName()}));
				break;
		}
		
		// Unsupported node types are logged above and leave the binding null, so they reach the
		// null-binding handling too.
		if(binding == null) {
			return handleNullBinding();
		}
		// Only the declared thrown types of the binding are counted, so a count of zero matches
		// methods with no throws clause.
		if(binding.getExceptionTypes().length == exceptionCount){
			return true;
		}
		return false;
	}
}
