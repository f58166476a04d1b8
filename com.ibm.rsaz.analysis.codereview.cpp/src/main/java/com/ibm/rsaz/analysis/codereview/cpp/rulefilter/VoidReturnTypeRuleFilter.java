package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.DOMException;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IType;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition
 */
public class VoidReturnTypeRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_VOID_RETURN_TYPE = "satisfiesVoidReturnType"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param inclusive
	 */
	public VoidReturnTypeRuleFilter(boolean inclusive)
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
			
			// Node kinds other than function definitions are logged and rejected.
			if (node instanceof IASTFunctionDefinition) {
				IASTFunctionDefinition fd = (IASTFunctionDefinition)node;
				IASTName name = fd.getDeclarator().getName();
				// Resolves the binding of the name, so a name that cannot be resolved
				// yields no function binding and the check returns false.
				IBinding binding = name.resolveBinding();
				try {
					if (!(binding instanceof IFunction)) {
						return false;
					}
					IFunctionType funcType = ((IFunction) binding).getType();
					IType returnType = funcType.getReturnType();
					// Any return type that is not a basic type, such as a pointer or typedef,
					// returns false even if it wraps void.
					if (!(returnType instanceof IBasicType)) {
						return false;
					}
					// We need to check for IBasicType.t_void.
					if ( ((IBasicType) returnType).getType() == IBasicType.t_void) {
						return true;
					} else {
						return false;
					}
				} catch (DOMException e) {
					// A failure while reading the function type is treated as a non-void return.
					return false;
				}
			} else {
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_VOID_RETURN_TYPE, node.getClass().getName()}));
				return false;
			}
		} catch (NullPointerException ex)
		{
			// Do nothing, go to the end and return false
		}
		return false;
	}

}
