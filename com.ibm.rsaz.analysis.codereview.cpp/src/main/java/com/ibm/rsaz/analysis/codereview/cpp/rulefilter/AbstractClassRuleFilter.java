package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;

/**
 * Accepts a class declaration only if it has at least one member function and every member
 * function is pure virtual. Struct and union keys never match.
 */
public class AbstractClassRuleFilter  extends AbstractRuleFilter
{	
	/** Name reported in the error log when satisfies(IASTNode) is given an unexpected node type. */
	private static final String SATISIFIES_CLASS = "satisfiesClassRuleFilter";
	/**
	 * Constructor 
	 * @param checkComments
	 */
	public AbstractClassRuleFilter(boolean checkComments)
	{
		super(checkComments);
	}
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
					// Only the class key qualifies; struct and union with the same members are
					// rejected.
					if (((ICPPASTCompositeTypeSpecifier)declSpecifier).getKey() == ICPPASTCompositeTypeSpecifier.k_class)
					{
						//collect all member functions
						IASTDeclaration[] members = ((ICPPASTCompositeTypeSpecifier) declSpecifier).getMembers();
						int counter = 0;
						for (int iCtr = 0; iCtr < members.length; iCtr++)
						{
							// Visibility labels such as public: sit in the member list and are
							// neither functions nor fields, so they are skipped.
							if (!CPPASTVisibility.isInstanceOfCPPASTVisibility(members[iCtr]))
							{
								if (ClassMembersHelper.memberIsFunction(members[iCtr]))
								{
									//We've found a function. Check and see if it is a pure virtual
									counter++;
									// The first member function that is not pure virtual rejects
									// the whole class at once, so the rest are never inspected.
									if (!memberIsPureVirtual(members[iCtr]))
									{
										return false;
									}
								}
							}
						}
						//If we have found at least one pure virtual member function and there are no others, 
						//return true. 
						if (counter > 0)
						{
							return true;
						}
					}
					
				}
			}
			else
			{
				// Any node that is not a simple declaration is logged as a misuse of the filter
				// and then rejected.
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_CLASS, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	}
	
	/**
	 * Helper function to determine if the given IASTDeclaration is a member function and
	 * pure virtual.
	 * 
	 * @param declaration
	 * @return true if the given declaration is pure virtual method.
	 */
	private boolean memberIsPureVirtual(IASTDeclaration declaration)
	{
		// A function definition with a body never passes, even inside a class. Neither does a
		// declaration that declares several names, so "virtual void f() = 0, g() = 0;" fails this
		// test.
		if (declaration instanceof IASTSimpleDeclaration)
		{
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)declaration).getDeclarators();
			if (1 == declarators.length)
			{
				if (declarators[0] instanceof ICPPASTFunctionDeclarator)
				{
					if (((ICPPASTFunctionDeclarator)declarators[0]).isPureVirtual())
					{
						return true;
					}
				}
			}								
		}
		return false;
	}
}
