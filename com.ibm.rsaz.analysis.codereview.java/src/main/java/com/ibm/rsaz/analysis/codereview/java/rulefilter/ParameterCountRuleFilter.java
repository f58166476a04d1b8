/*
 * Matches calls and method declarations whose parameter or argument count equals a number fixed at
 * construction. satisfies reads the count from the node according to its type and compares it with
 * that number; any other node type is logged as severe and ends with a count of -1.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Matches all method declarations and calls with the given parameter count.
 * 
 */
public class ParameterCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_PARAMETER_COUNT = "satisfiesParameterCount"; //$NON-NLS-1$
	private int parameterCount;

	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given parameter count.
	 * 
	 * @param parameterCount        the parameter count to match
	 * @param inclusive
	 */
	public ParameterCountRuleFilter(int parameterCount, boolean inclusive) {
		super(inclusive);
		this.parameterCount = parameterCount;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		// -1 stays for unsupported nodes, so they match only when the filter was built with a
		// count of -1.
		int count = -1;
		
		switch (node.getNodeType()) {
		case ASTNode.CLASS_INSTANCE_CREATION:
			count = ((ClassInstanceCreation) node).arguments().size();
			break;

		case ASTNode.SUPER_CONSTRUCTOR_INVOCATION:
			// Unlike the other cases, this count comes from the resolved constructor's declared
			// parameters, not from the written arguments; super(a, b, c) calling a (String...)
			// constructor counts 1.
			IMethodBinding methodBinding = ((SuperConstructorInvocation) node).resolveConstructorBinding();
            // An unresolved constructor returns false straight away, without handleNullBinding.
            if (methodBinding == null)
        	return false;
            count = methodBinding.getParameterTypes().length;
			break;

	    case ASTNode.SUPER_METHOD_INVOCATION:
	    	count = ((SuperMethodInvocation) node).arguments().size();
			break;

	    case ASTNode.METHOD_DECLARATION:
	    	count = ((MethodDeclaration) node).parameters().size();
			break;

		case ASTNode.METHOD_INVOCATION:
			count = ((MethodInvocation) node).arguments().size();
			break;
			
		default:
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISFIES_PARAMETER_COUNT, node.getClass().getName()}));
			break;
		}

		// A declaration with two parameters matches a filter built with 2.
		if (count == parameterCount) {
				return true;
			}
			
		return false;
	}

}
