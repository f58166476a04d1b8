/*
 * Tests CDT AST nodes for an AbstractRuleFilter. The inclusive flag goes unchanged to the
 * superclass, which decides how a match is used.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Satisfied by functions: a function definition, or a simple declaration of one function.
 * 
 * @see org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition
 * @see org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration
 */
public class FunctionRuleFilter extends AbstractRuleFilter
{
	/**
	 * Constructor.
	 * 
	 * @param inclusive
	 */
	public FunctionRuleFilter(boolean inclusive)
	{
		super(inclusive);
	}

	public boolean satisfies(IASTNode node)
	{
		if (node instanceof IASTFunctionDefinition)
		{
			return true;
		}
		if (node instanceof IASTSimpleDeclaration)
		{
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)node).getDeclarators();
			// "int f(), g();" has two declarators and does not match. "int x;" does not match
			// either, because its one declarator is not a function declarator.
			return declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator;
		}
		// Any other node kind gives false, and so does null, since instanceof is false for null.
		return false;
	}
}
