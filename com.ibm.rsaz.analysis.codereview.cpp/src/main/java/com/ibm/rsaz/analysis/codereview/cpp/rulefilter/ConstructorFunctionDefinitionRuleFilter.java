package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunction;

/**
 * This class is used to filter out function definitions that are not class 
 * constructors.
 *
 */
public class ConstructorFunctionDefinitionRuleFilter extends AbstractRuleFilter 
{
	//Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_CONSTRUCTOR_FUNCTION = "satisfiesConstructorFunctionDefinition";
	//The (optional) class name to check against.
	private String className;
	
	/**
	 * Constructor without a class name.
	 * @param checkComments
	 */
	public ConstructorFunctionDefinitionRuleFilter(boolean checkComments)
	{
		super(checkComments);
		className = null;
	}
	
	/** 
	 * This constructor may be used as an alternative to the no-args constructor when used on class
	 * methods defined outside of a class definition. In cases where a class method is defined outside
	 * of the class definition, the abstract syntax tree will have a name in the method definition
	 * qualified to include the name of the class it belongs to. This class will check both the 
	 * binding as well as the class name in the qualified name.
	 * 
	 * @param className the name of the class you wish to check this definition against. 
	 * @param checkComments
	 */
	public ConstructorFunctionDefinitionRuleFilter(String className, boolean checkComments)
	{
		super(checkComments);
		this.className = className;
	}
	
	/**
	 * @param node 
	 * @return true if the given node is a class constructor, false otherwise.
	 * 
	 */
	@Override
	public boolean satisfies(IASTNode node)
	{
		try
		{
			if (node instanceof IASTFunctionDefinition)
			{
				IASTFunctionDefinition fdef = (IASTFunctionDefinition)node;       
				IASTName functName = fdef.getDeclarator().getName();
				// Binding resolution may leave a problem binding; then neither instanceof test
				// holds and the result is false.
				IBinding binding = functName.resolveBinding();	        
				boolean isConstructor = false;

				if (null == className)
				{
					if (binding instanceof ICPPConstructor)
					{   
						isConstructor = true;
					}//Case : class test { test(); };//ICPPFunction
					//         test::test(){}
					else if (binding instanceof ICPPFunction)
					{
						//Check for the case where a constructor is declared in the class and defined 
						//outside of the class
						if (functName instanceof ICPPASTQualifiedName)
						{
							org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)functName).getAllSegments();
							// Only the first two segments are compared. For ns::A::A the
							// comparison is ns against A and fails.
							if (names.length >= 2)
							{
								//search for constructor. It is a constructor if the first name value
								//is the same as the second name value.
								isConstructor = Collator.getInstance().equals(names[0].getRawSignature(), names[1].getRawSignature());
							}
						}
					}
				}
				else
				{
					// With a class name set, only a resolved ICPPConstructor counts; the
					// name-based fallback is not used.
					if (binding instanceof ICPPConstructor)
					{
						if (functName instanceof ICPPASTQualifiedName)
						{
							//if this is a qualied name, then compare the class name to the last name.
							return Collator.getInstance().equals(className, ((ICPPASTQualifiedName)functName).getLastName().getRawSignature());
						}
						else
						{
							return Collator.getInstance().equals(className, functName.getRawSignature());
						}
					}
				}
				return isConstructor;
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_CONSTRUCTOR_FUNCTION, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	 }	
}
