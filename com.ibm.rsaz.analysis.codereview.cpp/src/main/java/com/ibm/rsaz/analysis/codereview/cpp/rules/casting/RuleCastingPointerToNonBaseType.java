package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier;

/**
 * C++ Only. Casting Pointer Type to Non-Base Type
 * 
 * Looks for casts of a variable declared with a named (class) type to a pointer of another 
 * named type.  If the target class is not a base class, direct or indirect, of the 
 * variable's declared class, this is a violation.
 * 
 * _______Non Compliant code_____
 * 
 * class A
 *	{
 *	public:
 *		A(int b)
 *		{
 *			a = b;
 *		}
 *		int a;
 *	};
 *
 *	class B:public A
 *	{
 *		public:
 *		B(float b):A(b)
 *		{
 *			b = b;
 *		}
 *		float b;
 *	};
 *
 *	class C: public B
 *	{
 *	public:
 *		C(double d):B(d)
 *		{
 *			d = d;
 *		}
 *		double d;
 *	};
 *	
 *	class D:public A
 *	{
 *
 *	}; 
 *
 *	void foo()
 *	{
 *		A *ptr1 = new A(3);
 *		B *ptr2 = (B *)ptr1;
 *		C *ptr3 = (C *)ptr2;
 *		D *ptr4 = (D *)ptr1;
 *	}
 *
 * _________Compliant code____________.
 * 
 *	class A
 *	{
 *	public:
 *		A(int b)
 *		{
 *			a = b;
 *		}
 *		int a;
 *	};
 *
 *	class B:public A
 *	{
 *		public:
 *		B(float b):A(b)
 *		{
 *			b = b;
 *		}
 *		float b;
 *	};
 *
 *	class C: public B
 *	{
 *	public:
 *		C(double d):B(d)
 *		{
 *			d = d;
 *		}
 *		double d;
 *	};
 *	 
 *	
 *	void foo()
 *	{
 *		C *ptr3 = new C(3);
 *		B *ptr2 = (B *)ptr3;
 *		A *ptr1 = (A *)ptr2;
 *	}
 *
 */

/*
@RULE-START@ 00015102169fd8041f4a
@RULE-NAME@ RuleCastingPointerToNonBaseType.java   
@RULE-SHORT-NAME@ RuleCastingPointerToNonBaseType
@RULE-LANGUAGE/RESOURCE@ C++
@RULE-DESC@ C++ Only. Casting Pointer Type to Non-Base Type
Looks for casts of a variable declared with a named (class) type to a pointer of another 
named type.  If the target class is not a base class, direct or indirect, of the 
variable's declared class, this is a violation.

_______Non Compliant code_____

class A
	{
	public:
		A(int b)
		{
			a = b;
		}
		int a;
	};

	class B:public A
	{
		public:
		B(float b):A(b)
		{
			b = b;
		}
		float b;
	};

	class C: public B
	{
	public:
		C(double d):B(d)
		{
			d = d;
		}
		double d;
	};
	
	class D:public A
	{

	}; 

	void foo()
	{
		A *ptr1 = new A(3);
		B *ptr2 = (B *)ptr1;
		C *ptr3 = (C *)ptr2;
		D *ptr4 = (D *)ptr1;
	}

_________Compliant code____________.

	class A
	{
	public:
		A(int b)
		{
			a = b;
		}
		int a;
	};

	class B:public A
	{
		public:
		B(float b):A(b)
		{
			b = b;
		}
		float b;
	};

	class C: public B
	{
	public:
		C(double d):B(d)
		{
			d = d;
		}
		double d;
	};
	 
	
	void foo()
	{
		C *ptr3 = new C(3);
		B *ptr2 = (B *)ptr3;
		A *ptr1 = (A *)ptr2;
	}

@RULE-END@
*/

public class RuleCastingPointerToNonBaseType extends AbstractAnalysisRule 
{
	// Keeps only class declarations
	private static IRuleFilter[] classFilter = 
		{
				new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
				new ClassRuleFilter(true)
		};
	
	// Keeps only cast expressions
	private static ASTNodeTypeRuleFilter castExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);
	
	/**
	 * Reports a pointer cast from a variable of a named type to another named type that is not
	 * among that type's bases, direct or indirect. The rule applies only to resources of type 0,
	 * which the code treats as C++.
	 */
	public void analyze(AnalysisHistory history)
	{
		// Get the resource from the history
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// C++ resources only
		if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
		{
			// The inheritance map is built once per analysis run and is shared by every cast check
			// below.
			Map<IBinding, ICPPASTBaseSpecifier[]> classStructure = getClassStructureMap(resource); 
			
			List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
			ASTHelper.satisfy(list, castExpFilter);
			Iterator<IASTNode> it = list.iterator();
			while(it.hasNext())
			{
				IASTCastExpression castExp = (IASTCastExpression)it.next();
				IASTDeclSpecifier sDecSpecifier = null;
				// Only a plain identifier operand has its declaration looked up. For any other
				// operand, such as a call or a member access, sDecSpecifier stays null and the
				// cast is skipped.
				IASTExpression operand = castExp.getOperand();
				
				//Check the datatype of the originally allocated memory
				if(operand instanceof IASTIdExpression)
				{
					IASTIdExpression idExp = (IASTIdExpression)operand;
					
					IASTDeclarator varDec = RulesHelper.getDeclaratorOfVariable(resource, idExp.getName(), false);
					sDecSpecifier = RulesHelper.getDeclSpecifierOfParentDeclaration(varDec);
				}
				
				//The variable is declared with a named type
				if(sDecSpecifier instanceof IASTNamedTypeSpecifier)
				{
					// From here on the operand's declared type is a named type, so the check only
					// compares one named type with another.
					IASTTypeId typeId = castExp.getTypeId();
					IASTDeclSpecifier castSpecifier = typeId.getDeclSpecifier();
					
					if(castSpecifier instanceof IASTNamedTypeSpecifier) //casted type is class
					{
						// A cast to the class by value, such as "(B)x", has no pointer operator
						// and is never reported.
						if(typeId.getAbstractDeclarator().getPointerOperators().length > 0) //Pointer
						{
							//Search for the pointed type in the inheritance hierarchy
							if(!classInheritanceHierarchyContainsClass(classStructure, sDecSpecifier, castSpecifier))
							{
								resource.generateResultsForASTNode(this, history.getHistoryId(), castExp);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true if possibleBase names a direct or indirect base class of the class 
	 * named by derived, using the base specifiers collected in classStructure.
	 */
	private boolean classInheritanceHierarchyContainsClass(Map<IBinding, ICPPASTBaseSpecifier[]> classStructure, 
			IASTNode derived, IASTNode possibleBase)
	{
		// Walks the base specifiers recorded in classStructure. It first checks the direct bases
		// and then recurses into each base. The derived node is a named type specifier on the
		// first call and a base specifier on recursive calls, so both kinds must be accepted.
		if(!(possibleBase instanceof IASTNamedTypeSpecifier))
		{
			return false;
		}

		// Any other node kind has no name to resolve, so it cannot be looked up in the map.
		if(!((derived instanceof IASTNamedTypeSpecifier) 
				|| (derived instanceof ICPPASTBaseSpecifier)))
		{
			return false;
		}

		IBinding derivedClassBinding = null;

		if(derived instanceof IASTNamedTypeSpecifier)
		{
			derivedClassBinding = ((IASTNamedTypeSpecifier)derived).getName().resolveBinding();
		}

		else if(derived instanceof ICPPASTBaseSpecifier)
		{
			derivedClassBinding = ((ICPPASTBaseSpecifier)derived).getName().resolveBinding();
		}

		//Get the base specifier for the binding from the class structure
		if(!classStructure.containsKey(derivedClassBinding))
		{
			return false;
		}

		ICPPASTBaseSpecifier[] baseSpecifiers = classStructure.get(derivedClassBinding);

		//Search the derived class to see if possibleBase class is a base class
		for(int iCtr = 0; iCtr < baseSpecifiers.length; iCtr++)
		{
			IBinding binding = baseSpecifiers[iCtr].getName().resolveBinding(); //Binding can be null
			
			// An unresolved base name cannot match, but it is still passed to the recursive search
			// below.
			if(binding != null)
			{
				if(binding.equals(((IASTNamedTypeSpecifier)possibleBase).getName().resolveBinding()))
				{
					return true;
				}
			}
		}

		//This class doesnt not contain the possibleBase class in any of its direct class definitions.
		//Search the class definitions of all of the derived class's base classes
		for(int iCtr = 0; iCtr < baseSpecifiers.length; iCtr++)
		{
			// The recursion depth follows the depth of the hierarchy. If a class's base chain
			// loops back on itself, this recursion does not end.
			if(classInheritanceHierarchyContainsClass(classStructure, baseSpecifiers[iCtr], possibleBase)) //Contains the base class in its class specifiers
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps each class binding defined in this compilation unit to its direct base specifiers.
	 * Later definitions with an equal binding overwrite earlier ones.
	 */
	private Map<IBinding, ICPPASTBaseSpecifier[]> getClassStructureMap(CodeReviewResource resource) 
	{
		Map<IBinding, ICPPASTBaseSpecifier[]> map = new HashMap<IBinding, ICPPASTBaseSpecifier[]>(5);
		
		// Nodes of kind 12 are narrowed to class declarations by both filters in classFilter.
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);		
		ASTHelper.satisfy(classList, classFilter);		
		
		Iterator<IASTNode> it = classList.iterator();
		while(it.hasNext())
		{
			//Class ClassA{inner class}, ClassB {ICPPASTBaseSpecifier}, ClassC
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();
			// This cast relies on classFilter leaving only declarations whose specifier is a
			// composite type.
			ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
			ICPPASTBaseSpecifier[] baseSpecifiers = classSpec.getBaseSpecifiers();
			
			IBinding binding = classSpec.getName().resolveBinding();
			// Classes whose name does not resolve are left out, so lookups for them fail instead
			// of matching a null key.
			if(binding != null)
			{
				map.put(classSpec.getName().resolveBinding(), baseSpecifiers);
			}
		}
		
		return map;
	}
}
