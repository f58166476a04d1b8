/*
 * Finds function definitions whose name matches "operator=" and reports every return statement in
 * them that does not return "*this". For each definition, the statements under its body are
 * narrowed to return statements. Those returning *this are removed through the iterator, and the
 * rest are reported together in one call.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionDefinitionNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTLiteralExpression;

/**
 * Rule to Check that an operator =() returns this 
 */

public class RuleFunctionOperatorAssignReturn extends AbstractAnalysisRule {
	/**
	 * Trimming "operator " and appending '=' yields "operator=" with no space.
	 */
	private static final String OPERATOR_ASSIGN = ( "operator ").trim()+'=';

	private static ASTNodeTypeRuleFilter returnStat = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTReturnStatement, true);
	/**
	 * Together these narrow the declaration list to function definitions named operator=; the loop
	 * in analyze casts each survivor to IASTFunctionDefinition.
	 */
	private static IRuleFilter[] operatorAssignFilter={
		  new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
		  new FunctionDefinitionNameRuleFilter(OPERATOR_ASSIGN,true,true)};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
			return;

		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, operatorAssignFilter);
		
		for( Iterator<IASTNode> it = list.iterator(); it.hasNext();) { 			
			IASTFunctionDefinition currentFunc = (IASTFunctionDefinition)it.next();
			// Statements are gathered under the body and then narrowed to return statements.
			List<IASTNode> statList = resource.getTypedNodeList(currentFunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			ASTHelper.satisfy(statList, returnStat);
			for( Iterator<IASTNode> it2 = statList.iterator(); it2.hasNext();) {
				IASTReturnStatement returnStatement = (IASTReturnStatement)it2.next();
				IASTExpression returnValue = returnStatement.getReturnValue();
				// A return value that is null or is not a unary expression fails this test, so the
				// statement stays in the list and is reported.
				if (returnValue instanceof IASTUnaryExpression) {
					IASTExpression operand = ((IASTUnaryExpression) returnValue).getOperand();
					// Only the star operator applied to the literal this is accepted, so "return
					// *this;" passes while "return *other;" does not.
					if ( operand instanceof IASTLiteralExpression
							&& ((ICPPASTLiteralExpression)operand).getKind() == IASTLiteralExpression.lk_this
							&& ((IASTUnaryExpression)returnValue).getOperator() == IASTUnaryExpression.op_star) {
						// Removing through the iterator leaves statList holding only the offending
						// returns.
						it2.remove();
					}
				}
			}
			// Example: with "return *this;" and "return other;" only the second is reported; a
			// definition with no return statement produces no result.
			if ( statList.size() > 0) {
				resource.generateResultsForASTNodes(this, 
						history.getHistoryId(), 
						statList);			
			}
		} 
	}
}
