package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;

/**
 * Casting Non-pointer to Pointer.  
 * 
 * Without setting the cast expression declaration = TRUE, look for cast expressions that 
 * have the abstract declarator pointed to, yet the casted expression is not a pointer.
 * 
 * Take the following code for example.  This should NOT be cast this way.
 * 
 * 
 * int nonPointerVariableA = 2;
 * char * nonPointerVariableB = (char *)nonPointerVariableA;
 * 
 * The correct way to write this code is as follows:
 * 
 * char nonPointerVariableB = (char)nonPointerVariableA; 
 * 
 * __________NON compliant code_______: 
 * 
 * 	class A
 * 	{
 *	public:
 *		A(int b)
 *		{
 *			a = b;
 *		}
 *		int a;
 *	};
 *
 *	void foo()
 *	{
 *		int nonPointerVariableA = 2;
 *		char * nonPointerVariableB = (char *)nonPointerVariableA;
 *	}
 *
 * _____Compliant code______
 * 
 * 	class A
 * 	{
 * 	public:
 * 		A(int b)
 * 		{
 * 			a = b;
 * 		}
 * 		int a;
 * 	};
 * 
 * 	void foo()
 * 	{
 * 		int nonPointerVariableA = 2;
 * 		char nonPointerVariableB = (char)nonPointerVariableA;
 * 	}
 * 
 *
 * 
 */

/*
@RULE-START@ 0001510218e8420401a8
@RULE-NAME@ RuleCastingNonPointerToPointer.java   
@RULE-SHORT-NAME@ RuleCastingNonPointerToPointer
@RULE-LANGUAGE/RESOURCE@ C++
@RULE-DESC@ Casting Non Pointer to Pointer.  
Without setting the cast expression declaration = TRUE, look for cast expressions that 
have the abstract declarator pointed to, yet the casted expression is not a pointer.

Take the following code for example.  This should NOT be cast this way.

int nonPointerVariableA = 2;
char * nonPointerVariableB = (char *)nonPointerVariableA;

The correct way to write this code is as follows:  char nonPointerVariableB = (char)nonPointerVariableA;

__________NON compliant code_______: 	
class A
{
public:
A(int b)
{
a = b;
}
int a;
};

	void foo()
	{
		int nonPointerVariableA = 2;
		char * nonPointerVariableB = (char *)nonPointerVariableA;
	}

_____Compliant code______

	class A
	{
	public:
		A(int b)
		{
			a = b;
		}
		int a;
	};

	void foo()
	{
		int nonPointerVariableA = 2;
		char nonPointerVariableB = (char)nonPointerVariableA;
	}
@RULE-END@
*/

public class RuleCastingNonPointerToPointer extends AbstractAnalysisRule 
{
	// Keeps only cast expressions
	private static ASTNodeTypeRuleFilter castFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);
	
	/**
	 * Flags each cast whose target type has at least one pointer operator while the operand is not
	 * judged a pointer. Nothing is reported when the list of cast expressions is empty.
	 */
	public void analyze(AnalysisHistory history)
	{
		// Get the resource from the history
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// The whole compilation unit's nodes of kind 22 are fetched, then narrowed in place to
		// cast expressions by the filter.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, castFilter);
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext())
		{
			// The cast is safe here only because the filter above kept nothing but cast
			// expressions.
			IASTCastExpression castExp = (IASTCastExpression)it.next();
			IASTTypeId typeId = castExp.getTypeId();
			IASTExpression operand = castExp.getOperand();
			
			// The pointer count comes from the abstract declarator of the cast's type id, so
			// "(char *)" gives 1 and "(char)" gives 0. The operand check runs only when the target
			// has a pointer operator, because of short-circuit evaluation.
			if((typeId.getAbstractDeclarator().getPointerOperators().length > 0)
					&& (!RulesHelper.variableIsPointer(resource, operand, false, true)))
			{
				// One result is generated per offending cast expression, and it is anchored at the
				// cast node itself.
				resource.generateResultsForASTNode(this, history.getHistoryId(), castExp);
			}
		}
	}
}
