/*
 * Tests whether the function bound to a definition reports itself static. It resolves the binding
 * of the declarator's name and asks the resulting IFunction. Other node kinds are logged as severe
 * and rejected.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition
 */
public class StaticFunctionRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_STATIC_FUNCTION_TYPE = "satisfiesStaticFunction"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param inclusive
	 */
	public StaticFunctionRuleFilter(boolean inclusive)
	{
		super(inclusive);
	}

	/**
	 * @param node
	 */

	public boolean satisfies(IASTNode node)
	{
		try
		{
			
			if (node instanceof IASTFunctionDefinition) {
				IASTFunctionDefinition fd = (IASTFunctionDefinition)node;
				IBinding binding = fd.getDeclarator().getName().resolveBinding();
				// A binding of any other type skips this block and ends at the final return false.
				if (binding instanceof IFunction) {
					boolean isStatic = false;
					isStatic = ((IFunction)binding).isStatic();
					return isStatic;
				}
			} else {
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_STATIC_FUNCTION_TYPE, node.getClass().getName()}));
				return false;
			}
		} catch (NullPointerException ex)
		{
			// Do nothing, go to the end and return false
		}
		// Reached for non-function bindings and after a caught NullPointerException, such as when
		// the declarator or its name is missing.
		return false;
	}

}
