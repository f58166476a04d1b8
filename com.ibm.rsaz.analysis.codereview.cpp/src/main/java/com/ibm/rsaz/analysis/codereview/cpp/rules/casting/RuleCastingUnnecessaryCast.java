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
 * Unnecessary casting (C++ only).
 * 
 * Looks for casts of a variable to a pointer of one of the base classes, direct or 
 * indirect, of the variable's declared class.  Such a cast happens implicitly and 
 * is not needed.
 * 
 * ____Non Compliant code_______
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
 *	void foo()
 *	{
 *		B *ptrB = (B*)malloc(sizeof(B));
 *		A *ptr2 = (A*)ptrB; //IMPLICITELY COMPILES WITHOUT CASTING
 *	}
 *
 * 
 * __________Compliant code_____________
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
 *	void foo()
 *	{
 *		A *ptr1 = new A(3);
 *		B *ptr2 = (B*)ptr1;
 *	}
 * 
 * 
 */

/*
@RULE-START@ 000151021920d601bc0b
@RULE-NAME@ RuleCastingUnnecessaryCast.java   
@RULE-SHORT-NAME@ RuleCastingUnnecessaryCast
@RULE-LANGUAGE/RESOURCE@ C++
@RULE-DESC@ Unnecessary casting (C++ only).
Looks for casts of a variable to a pointer of one of the base classes, direct or 
indirect, of the variable's declared class.  Such a cast happens implicitly and 
is not needed.

____Non Compliant code_______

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
		B *ptrB = (B*)malloc(sizeof(B));
		A *ptr2 = (A*)ptrB; //IMPLICITELY COMPILES WITHOUT CASTING
	}


__________Compliant code_____________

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
		A *ptr1 = new A(3);
		B *ptr2 = (B*)ptr1;
	}

@RULE-END@
*/

public class RuleCastingUnnecessaryCast extends AbstractAnalysisRule 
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
	 * Reports a pointer cast from a variable to one of the direct or indirect bases of its
	 * declared class, because that conversion happens implicitly. This applies only to resource
	 * type 0.
	 */
	public void analyze(AnalysisHistory history)
	{
		// Get the resource from the history
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// C++ resources only
		if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
		{
			// The hierarchy map is built once and then reused for every cast in the unit.
			Map<IBinding, ICPPASTBaseSpecifier[]> classStructure = getClassStructureMap(resource); 
			
			List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
			ASTHelper.satisfy(list, castExpFilter);
			Iterator<IASTNode> it = list.iterator();
			while(it.hasNext())
			{
				IASTCastExpression castExp = (IASTCastExpression)it.next();
				IASTDeclSpecifier sDecSpecifier = null;
				IASTExpression operand = castExp.getOperand();
				
				// Only identifier operands are examined. Calls such as "(B*)malloc(...)" leave
				// sDecSpecifier null and are skipped.
				if(operand instanceof IASTIdExpression)
				{
					IASTIdExpression idExp = (IASTIdExpression)operand;
					IASTDeclarator varDec = RulesHelper.getDeclaratorOfVariable(resource, idExp.getName(), false);
					sDecSpecifier = RulesHelper.getDeclSpecifierOfParentDeclaration(varDec);
				}
				
				//The declaration of the variable was found
				if(sDecSpecifier != null)
				{
					IASTTypeId typeId = castExp.getTypeId();
					IASTDeclSpecifier castSpecifier = typeId.getDeclSpecifier();
					
					if(castSpecifier instanceof IASTNamedTypeSpecifier) //casted type is class
					{
						// Only casts to a pointer of a class are considered. A by-value cast to a
						// base class is never reported.
						if(typeId.getAbstractDeclarator().getPointerOperators().length > 0) //Pointer
						{
							//Search for the pointed type in the inheritance hierarchy
							if(classInheritanceHierarchyContainsClass(classStructure, sDecSpecifier, castSpecifier))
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
		if(!(possibleBase instanceof IASTNamedTypeSpecifier))
		{
			return false;
		}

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
		if(derivedClassBinding == null || !classStructure.containsKey(derivedClassBinding))
		{
			return false;
		}

		ICPPASTBaseSpecifier[] baseSpecifiers = classStructure.get(derivedClassBinding);

		//Search the derived class to see if possibleBase class is a base class
		for(int iCtr = 0; iCtr < baseSpecifiers.length; iCtr++)
		{
			IBinding binding = baseSpecifiers[iCtr].getName().resolveBinding(); //Binding can be null
			
			// A null base binding cannot equal the target's binding, but that base is still
			// followed in the recursive pass.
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
			// The recursion is as deep as the inheritance chain. It has no guard against a
			// hierarchy that refers back to itself.
			if(classInheritanceHierarchyContainsClass(classStructure, baseSpecifiers[iCtr], possibleBase)) //Contains the base class in its class specifiers
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds the map from each class binding to its direct base specifiers for all class
	 * declarations in the unit. A repeated binding keeps the last entry.
	 */
	private Map<IBinding, ICPPASTBaseSpecifier[]> getClassStructureMap(CodeReviewResource resource) 
	{
		Map<IBinding, ICPPASTBaseSpecifier[]> map = new HashMap<IBinding, ICPPASTBaseSpecifier[]>(5);
		
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);		
		ASTHelper.satisfy(classList, classFilter);		
		
		Iterator<IASTNode> it = classList.iterator();
		while(it.hasNext())
		{
			//Class ClassA{inner class}, ClassB {ICPPASTBaseSpecifier}, ClassC
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();
			// This cast depends on classFilter leaving only declarations whose specifier is a
			// composite class type.
			ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
			ICPPASTBaseSpecifier[] baseSpecifiers = classSpec.getBaseSpecifiers();
			
			// Nothing checks the binding for null here, so classes with unresolved names are
			// stored under the null key, which HashMap permits.
			map.put(classSpec.getName().resolveBinding(), baseSpecifiers);
		}
		
		return map;
	}
}
