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
 * Casting Pointer to Non-Pointer.
 * 
 * Casting a cast expression without a pointer operator on its abstract declarator  
 * is casting a pointer to a non pointer.  Check to make sure that the casted 
 * expression is actually an identifier expression that is also a pointer.
 * 
 * Take the following code for example.  This should NOT be cast this way.
 * 
 * 
 * void * bytesA = (void *)malloc(12);
 * int nonPointerVariableB = (int)bytesA
 * 
 * __________NON compliant code_______: 
 * void * bytesA = (void *)malloc(12);
 * int nonPointerVariableB = (int)bytesA
 * 
 * _____Compliant code______
 * void * bytesA = (void *)malloc(12);
 * int * nonPointerVariableB = (int *)bytesA;
 *
 * 
 */

/*
@RULE-START@ 0001510219787d0421ae
@RULE-NAME@ RuleCastingPointerToNonPointer.java   
@RULE-SHORT-NAME@ RuleCastingPointerToNonPointer
@RULE-LANGUAGE/RESOURCE@ C++
@RULE-DESC@ Casting Pointer to Non-Pointer.

Casting a cast expression without a pointer operator on its abstract declarator  
is casting a pointer to a non pointer.  Check to make sure that the casted 
expression is actually an identifier expression that is also a pointer.

Take the following code for example.  This should NOT be cast this way.


void * bytesA = (void *)malloc(12);
int nonPointerVariableB = (int)bytesA

__________NON compliant code_______: 
void * bytesA = (void *)malloc(12);
int nonPointerVariableB = (int)bytesA

_____Compliant code______
void * bytesA = (void *)malloc(12);	
int * nonPointerVariableB = (int *)bytesA;

@RULE-END@
*/

public class RuleCastingPointerToNonPointer extends AbstractAnalysisRule 
{
	// Keeps only cast expressions
	private static ASTNodeTypeRuleFilter castFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);
	
	/**
	 * Flags casts to a non-pointer type whose operand is judged a pointer. A cast such as
	 * "(int)bytesA" is reported, and "(int *)bytesA" is not.
	 */
	public void analyze(AnalysisHistory history)
	{
		// Get the resource from the history
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// All nodes of kind 22 in the unit are fetched, then the castFilter keeps only cast
		// expressions.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, castFilter);
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext())
		{
			IASTCastExpression castExp = (IASTCastExpression)it.next();
			IASTTypeId typeId = castExp.getTypeId();
			IASTExpression operand = castExp.getOperand();
			
			// A target type with zero pointer operators means a value or integral cast. Only those
			// casts go on to the operand check.
			if(typeId.getAbstractDeclarator().getPointerOperators().length == 0)
			{
				// The last flag here is false, while the non-pointer-to-pointer rule passes true.
				// So the two rules ask variableIsPointer different questions about the same
				// operand.
				if(RulesHelper.variableIsPointer(resource, operand, false, false))
				{
					resource.generateResultsForASTNode(this, history.getHistoryId(), castExp);
				}
			}
		}
	}
}
