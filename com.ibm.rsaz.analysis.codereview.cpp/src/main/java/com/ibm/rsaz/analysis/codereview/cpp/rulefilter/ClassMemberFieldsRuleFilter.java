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
 * This class is used to filter out all class (non-function) declarations that are not contained
 * in the specified class.
 *
 */
public class ClassMemberFieldsRuleFilter extends AbstractRuleFilter 
{
	//The name of the class to check against. 
	private String className;
	
	//Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_CLASS_MEMBER_FIELD = "satisfiesClassMemberFieldsRuleFilter";
	
	/**
	 * Constructor
	 * @param className
	 * @param checkComments
	 */
	public ClassMemberFieldsRuleFilter(String className, boolean checkComments)
	{
		super(checkComments);
		this.className = className;
	}
	
	/**
	 * @param node to be filtered. 
	 * @return true if the node describes a class member field and it is contained within the
	 * specified class, false otherwise.
	 */
	@Override
	public boolean satisfies(IASTNode node) 
	{
		try
		{
			if (node instanceof IASTSimpleDeclaration)
			{
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)node;
				//Check to make sure this isn't a function declaration.
				IASTDeclarator[] declarators = sdec.getDeclarators();
				// Only the first declarator is examined. A declaration whose first declarator is a
				// variable passes even if a later one is a function.
				if (declarators.length > 0 && declarators[0] instanceof IASTFunctionDeclarator)
				{
					//This is a function declaration, exit here.
					return false;
				}
				
				//Check to see if this node is contained within a function definition.
				// If so, exit here.
				IASTNode parent = node.getParent();
				// Walks upward until it reaches the nearest enclosing composite type or a function
				// definition, whichever comes first. A declaration with neither above it falls
				// through to false.
				while (parent != null)
				{
					// Locals declared inside a member function body, including inline bodies, are
					// not member fields.
					if (parent instanceof IASTFunctionDefinition)
					{
						//This node is contained in a function definition.
						return false;
					}
					if (parent instanceof IASTCompositeTypeSpecifier)
					{
						// Only the innermost composite type decides the result. A field of a
						// nested type is judged by the nested type's name, not by the outer class.
						IASTCompositeTypeSpecifier type = (IASTCompositeTypeSpecifier)parent;
						// Check to see if this is the correct class. 
						if (Collator.getInstance().equals(type.getName().getRawSignature(), className))
						{
							//Compare to see if this is a class. If not, return false.
							if (!(parent.getParent() instanceof IASTSimpleDeclaration))
							{
								return false;
							}
							IASTSimpleDeclaration sd = (IASTSimpleDeclaration)parent.getParent();
							IASTDeclSpecifier declSpecifier = sd.getDeclSpecifier();
							//Check to make sure that  it is a class.
							if (declSpecifier instanceof ICPPASTCompositeTypeSpecifier)
							{
								if (((ICPPASTCompositeTypeSpecifier)declSpecifier).getKey() != ICPPASTCompositeTypeSpecifier.k_class)
								{
									//This is a struct or union but not a class, exit here. False
									return false;
								}
							}
							//We've already determined that it is a class member field,
							//return true.
							return true;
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
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_CLASS_MEMBER_FIELD, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	}
}
