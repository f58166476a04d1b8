/*
 * Tests whether a simple declaration is a class template definition. Its parent must be a template
 * declaration, and its decl specifier must be a C++ composite type specifier keyed k_class. Other
 * node kinds are logged as severe and rejected, and a caught NullPointerException yields false.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration
 */
public class TemplateClassRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_TEMPLATE_CLASS = "satisfiesTemplateClassRuleFilter"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param inclusive
	 */
	public TemplateClassRuleFilter(boolean inclusive)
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

			if (node instanceof IASTSimpleDeclaration)
			{
				// The parent is checked first, so a class definition outside a template returns
				// false without its specifier being inspected.
				if( node.getParent() instanceof ICPPASTTemplateDeclaration )
				{
					IASTSimpleDeclaration sd = (IASTSimpleDeclaration) node;
					IASTDeclSpecifier declSpecifier = sd.getDeclSpecifier();
					if (declSpecifier instanceof ICPPASTCompositeTypeSpecifier)
					{
						int key = ((ICPPASTCompositeTypeSpecifier) declSpecifier).getKey();
						// Only the class keyword matches: `template<class T> struct S {};` returns
						// false.
						if (key == ICPPASTCompositeTypeSpecifier.k_class)
						{
							return true;
						}
					}
				}
			} else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] { SATISIFIES_TEMPLATE_CLASS,
						node.getClass().getName() }));
				return false;
			}
		} catch (NullPointerException ex)
		{
			// Do nothing, go to the end and return false
		}
		return false;
	}

}
