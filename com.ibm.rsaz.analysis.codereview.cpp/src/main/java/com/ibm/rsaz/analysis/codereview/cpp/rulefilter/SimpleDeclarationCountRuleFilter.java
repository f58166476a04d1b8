/*
 * Tests whether a simple declaration has exactly declarationCount declarators. Other node kinds
 * are logged as severe and rejected, and a NullPointerException during the check yields false.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration
 */
public class SimpleDeclarationCountRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_DECLARATION_SIZE = "satisfiesDeclarationSize"; //$NON-NLS-1$
	private int declarationCount;
	
	/**
	 * Constructor.
	 *
	 * @param inclusive
	 */
	public SimpleDeclarationCountRuleFilter(int declarationCount, boolean inclusive){	
		super(inclusive) ; 
		this.declarationCount = declarationCount;
	}

	/**
	 * @param node
	 */
	
	public boolean satisfies(IASTNode node)
	{
		
		try
		{
			if(node instanceof IASTSimpleDeclaration)
			{
				IASTSimpleDeclaration simpleDec = (IASTSimpleDeclaration)node;
				
				// Example: `int a, b = 1, *c;` has three declarators and matches 3, while `struct
				// S {};` has none and matches only 0.
				if(simpleDec.getDeclarators().length == declarationCount)
					return true;
				else
					return false;
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_DECLARATION_SIZE, node.getClass().getName()}));
				return false;
			}
		}
		catch(NullPointerException ex)
		{
			//Do nothing, go to the end and return false
		}
		// Reached only after a caught NullPointerException, such as for a null node.
		return false;
	}





}
