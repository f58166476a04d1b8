/*
 * Tests whether a simple declaration defines a struct. It checks that the decl specifier is a
 * composite type specifier whose key is k_struct. Other node kinds are logged as severe and
 * rejected, and a caught NullPointerException yields false.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration
 */
public class StructTypeRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_CLASS = "satisfiesClassRuleFilter"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param inclusive
	 */
	public StructTypeRuleFilter(boolean inclusive)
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
			
			if (node instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration sd = (IASTSimpleDeclaration) node;
				IASTDeclSpecifier declSpecifier = sd.getDeclSpecifier();
				// Only a definition with a body has a composite specifier; `struct S s;` uses an
				// elaborated specifier and returns false.
				if (declSpecifier instanceof IASTCompositeTypeSpecifier) {
					int key = ((IASTCompositeTypeSpecifier) declSpecifier).getKey();
					// Class and union definitions carry other keys and return false.
					if (key == IASTCompositeTypeSpecifier.k_struct) {
						return true;
					}
				}
			} else {
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_CLASS, node.getClass().getName()}));
				return false;
			}
		} catch (NullPointerException ex)
		{
			// Do nothing, go to the end and return false
		}
		return false;
	}
}
