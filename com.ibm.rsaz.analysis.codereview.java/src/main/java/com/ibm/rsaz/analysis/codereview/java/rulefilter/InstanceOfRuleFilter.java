package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Matches all method calls Class instanceOf.
 * 
 */
public class InstanceOfRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_INSTANCE_OF = "satisfiesInstanceOf"; //$NON-NLS-1$
	private String instanceOfType;

	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given instanceOf type.
	 * 
	 * @param instanceOfType        the instanceOf type to match
	 * @param inclusive             true for inclusion filter false for exclusion
	 */
	public InstanceOfRuleFilter(String instanceOfType, boolean inclusive) {
		super(inclusive);
		this.instanceOfType = instanceOfType;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);    // required to correctly calculate success for the entire satisfies method.

		// Only ordinary and super method invocations are supported; the match is on the class that
		// declares the resolved method, not on the receiver expression's type.
		switch (node.getNodeType()) {
		case ASTNode.METHOD_INVOCATION:
			IMethodBinding methodBinding = ((MethodInvocation) node).resolveMethodBinding();
			// An unresolved method binding falls through to return false with success left true,
			// unlike a missing declaring class, which goes to handleNullBinding.
			if (methodBinding != null) {
				ITypeBinding typeBinding = methodBinding.getDeclaringClass();
                if (typeBinding == null){
                    return handleNullBinding();
                }
				return ASTHelper.instanceOf(typeBinding, instanceOfType);
			}
			break;

		case ASTNode.SUPER_METHOD_INVOCATION:
			methodBinding = ((SuperMethodInvocation) node).resolveMethodBinding();
			if (methodBinding != null) {
                ITypeBinding typeBinding = methodBinding.getDeclaringClass();
                if (typeBinding == null){
                    return handleNullBinding();
                }
                return ASTHelper.instanceOf(typeBinding, instanceOfType);
			}
			break;

		// Any other node kind is logged as a severe error and yields false, but success stays
		// true.
		default:
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISFIES_INSTANCE_OF, node.getClass().getName()}));
			break;
		}
		return false;
	}

}
