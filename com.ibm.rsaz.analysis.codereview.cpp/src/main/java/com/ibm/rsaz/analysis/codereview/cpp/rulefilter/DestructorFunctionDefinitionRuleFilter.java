package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunction;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;

/**
 * This class is used to filter out function definitions that are not class 
 * destructors.
 *
 */
public class DestructorFunctionDefinitionRuleFilter extends AbstractRuleFilter 
{
	// Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_DESTRUCTOR_FNC = "satisfiesDestructorFunctionDefinition";  
	//The character used to indicate that a function is a C++ destructor.
	private static final String TILDE = "~";
	//The (optional) class name to check against.
	private String className;

	/**
	 * Constructor without a class name.
	 * @param checkComments
	 */
	public DestructorFunctionDefinitionRuleFilter(boolean checkComments)
	{
		super(checkComments);
		this.className = null;
	}

	/** 
	 * This constructor may be used as an alternative to the no-args constructor when used on class
	 * methods defined outside of a class definition. In cases where a class method is defined outside
	 * of the class definition, the abstract syntax tree will have a name in the method definition
	 * qualified to include the name of the class it belongs to. This class will check both the 
	 * binding and the class name in the qualified name.
	 * 
	 * @param className the name of the class you wish to check this definition against. 
	 * @param checkComments
	 */
	public DestructorFunctionDefinitionRuleFilter(String className, boolean checkComments)
	{
		super(checkComments);
		this.className = className;
	}

	/**
	 * @param node 
	 * @return true if the given node definition belongs to a destructor for the specified class..
	 */
	@Override
	public boolean satisfies(IASTNode node) 
	{
		try
		{
			if (node instanceof IASTFunctionDefinition)
			{
				IASTFunctionDefinition funcDef = (IASTFunctionDefinition)node;
				IASTName methodName = funcDef.getDeclarator().getName();
				IBinding binding = methodName.resolveBinding();				
				boolean isDestructor = false;

				if (binding instanceof ICPPMethod)
				{
					try
					{	
						// isDestructor may throw for some binding implementations; any such
						// exception means not a destructor.
						if (((ICPPMethod)binding).isDestructor())
						{				
							//if no class name has been set, then return true - since isDestructor() is true.
							//If this method belongs to the class, then return true as well.
							isDestructor = (className == null || methodBelongsToClass(methodName, funcDef));
						}
					}
					catch (Exception e)
					{
						isDestructor = false;
					}
				}
				else if (binding instanceof ICPPFunction)
				{
					//The qualifiedName is used when the method is defined outside of the class.
					if (methodName instanceof ICPPASTQualifiedName)
					{
						org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)methodName).getAllSegments();
						// Class membership is checked before the name test. For test::~test the
						// names are [test, ~test], and "~" + "test" equals "~test".
						if (names.length >= 2 && (className == null || methodBelongsToClass(methodName, funcDef)))
						{
							//search for destructor. A destructor's name is the class name
							// prefixed with the tilde.
							isDestructor = Collator.getInstance().equals(TILDE + names[0].getRawSignature(), names[1].getRawSignature());
						}
					}
				}   
				return isDestructor;
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_DESTRUCTOR_FNC, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	} 

	/**
	 * Helper function to determine whether the given method name definition is found within the 
	 * composite specifier that it was defined in.
	 * @param methodName
	 * @param funcDef
	 * @return true if the given method definition is found within its class specifier. 
	 */
	private boolean methodBelongsToClass(IASTName methodName, IASTFunctionDefinition funcDef)
	{
		// Checks only the first segment. For ns::A::~A that is ns, so such a definition is not
		// attributed to A.
		if (methodName instanceof ICPPASTQualifiedName)
		{
			org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)methodName).getAllSegments();
			if (names.length > 0)
			{
				//Check to make sure that the className is correct.
				if (Collator.getInstance().equals(className, names[0].getRawSignature()))
				{
					return true;
				}
			}                     
		}
		//check to see if the method is defined within the class body.
		// Case test(){}
		if (funcDef.getParent() instanceof IASTCompositeTypeSpecifier)
		{
			IASTName name = ((IASTCompositeTypeSpecifier)funcDef.getParent()).getName();
			if (Collator.getInstance().equals(className, name.getRawSignature()))
			{
				return true;
			}
		}
		return false;
	}
}
