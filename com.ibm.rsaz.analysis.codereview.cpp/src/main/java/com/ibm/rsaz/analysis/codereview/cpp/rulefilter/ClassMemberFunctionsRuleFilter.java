package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * This class is used to filter out all function declarations and definitions that are
 * not within a specified class.
 *
 */
public class ClassMemberFunctionsRuleFilter extends AbstractRuleFilter 
{
	//The name of the class to check against.
	private String className;
	
	//Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_CLASS_MEMBER_FUNCTION = "satisfiesClassMemberFunctionsRuleFilter";
	
	/**
	 * Constructor
	 * @param className
	 * @param checkComments
	 */
	public ClassMemberFunctionsRuleFilter(String className, boolean checkComments)
	{
		super(checkComments);
		this.className = className;
	}
	
	/** 
	 * @param node to be filtered.
	 * @return true if the given node is a class function declaration or definition 
	 * that is contained within the specified class name.
	 */
	@Override
	public boolean satisfies(IASTNode node) 
	{
		try
		{
			// Simple declarations cover in-class prototypes, and function definitions cover inline
			// bodies. Out-of-class definitions such as A::f(){} have no composite parent, so they
			// end at false.
			if (node instanceof IASTSimpleDeclaration 
					|| node instanceof IASTFunctionDefinition)
			{
				//Walk up the tree to the enclosing class specifier.
				IASTNode parent = node.getParent();
				while (parent != null)
				{
					// Stops at the first composite type upward. A member of a nested class is
					// matched against the nested class name only.
					if (parent instanceof IASTCompositeTypeSpecifier)
					{
						IASTCompositeTypeSpecifier type = (IASTCompositeTypeSpecifier)parent;
						// The comparison uses the default ICU Collator and its default strength,
						// so the match may be looser than String.equals.
						if (Collator.getInstance().equals(type.getName().getRawSignature(), className))
						{
							if (!(parent.getParent() instanceof IASTSimpleDeclaration))
							{
								return false;
							}
							IASTSimpleDeclaration sd = (IASTSimpleDeclaration)parent.getParent();
							IASTDeclSpecifier declSpecifier = sd.getDeclSpecifier();
							if (declSpecifier instanceof ICPPASTCompositeTypeSpecifier)
							{
								//Check to make sure that  it is a class.
								if (((ICPPASTCompositeTypeSpecifier)declSpecifier).getKey() != ICPPASTCompositeTypeSpecifier.k_class)
								{
									//This is a struct or union but not a class, exit here. False
									return false;
								}
							}
							//This is a class. 
							if (node instanceof IASTSimpleDeclaration)
							{
								//This is a function declaration. Verify that this is a member function
								// as opposed to a member field.
								IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)node;
								IASTDeclarator[] declarators = sdec.getDeclarators();
								// A declaration listing several names, such as "int a, b;" or
								// "void f(), g();", returns nothing here and falls out of the loop
								// to false.
								if (declarators.length == 1)
								{
									if (declarators[0] instanceof IASTFunctionDeclarator)
									{
										return true;
									}
									return false;
								}
							}
							else
							{
								//This is a function definition, return true.
								return node instanceof IASTFunctionDefinition;
							}
						}
						else
						{
							//This is not the correct class, return false.
							return false;
						}
					}
					parent = parent.getParent();
				}				
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_CLASS_MEMBER_FUNCTION, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	}
}
