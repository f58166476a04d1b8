package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * Matches any simple declaration whose specifier uses the class key. A forward declaration "class
 * A;" uses an elaborated specifier rather than a composite one, so it does not match.
 */
public class ClassRuleFilter extends AbstractRuleFilter 
{	
	//Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_CLASS = "satisfiesClassRuleFilter";
	
	/**
	 * Constructor 
	 * @param checkComments
	 */
	public ClassRuleFilter(boolean checkComments)
	{
		super(checkComments);
	}
	
	/**
	 * @param node
	 * @return true if the given node is a C++ class, false otherwise.
	 */
	@Override
	public boolean satisfies(IASTNode node) 
	{
		try
		{
			if (node instanceof IASTSimpleDeclaration)
			{
				IASTSimpleDeclaration sd = (IASTSimpleDeclaration)node;
				IASTDeclSpecifier declSpecifier = sd.getDeclSpecifier();
				if (declSpecifier instanceof ICPPASTCompositeTypeSpecifier)
				{
					if (((ICPPASTCompositeTypeSpecifier)declSpecifier).getKey() == ICPPASTCompositeTypeSpecifier.k_class)
					{
						return true;
					}
				}
			}
			else
			{
				// A non-declaration node is logged as a filter misuse. Inside the try a null node
				// would throw here instead and be caught.
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_CLASS, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	}
}
