/*
 * Reports assignments written inside the condition of a while loop. It follows the same pipeline
 * as the for-loop rule: the run's code review resource lists the compilation unit's statements,
 * and these are narrowed to while statements. For each loop that has a condition, that condition's
 * expressions are narrowed to binary expressions. Those with an assignment operator from the table
 * are reported against this rule, using the history id of the run.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

public class RuleLoopAvoidAssignmentInTheConditionOfWhile extends
		AbstractAnalysisRule {

	/**
	 * Plain assignment and each compound assignment. Equality and relational operators are not
	 * listed, so while (x == y) passes and while (x = next()) is reported, because its condition
	 * is itself an op_assign expression.
	 */
	private static final int[] assignmentOperators = { IASTBinaryExpression.op_assign,
		IASTBinaryExpression.op_binaryAndAssign,
		IASTBinaryExpression.op_binaryOrAssign,
		IASTBinaryExpression.op_binaryXorAssign,
		IASTBinaryExpression.op_divideAssign,
		IASTBinaryExpression.op_minusAssign,
		IASTBinaryExpression.op_moduloAssign,
		IASTBinaryExpression.op_multiplyAssign,
		IASTBinaryExpression.op_plusAssign,
		IASTBinaryExpression.op_shiftLeftAssign,
		IASTBinaryExpression.op_shiftRightAssign };
	
	/**
	 * The static filters are shared by all instances. The casts below rely on ASTHelper.satisfy
	 * keeping only while statements and binary expressions respectively.
	 */
	private static ASTNodeTypeRuleFilter whileLoopRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTWhileStatement, true);
	private static ASTNodeTypeRuleFilter binExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);
	
	public void analyze(AnalysisHistory history) {

		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		//Get the list of while loops
		List<IASTNode> whileNodes = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(whileNodes, whileLoopRuleFilter);
		
		Iterator<IASTNode> whileNodeIterator = whileNodes.iterator();
		while (whileNodeIterator.hasNext()) {
			IASTWhileStatement whileStatement = (IASTWhileStatement) whileNodeIterator.next();
			
			//Get the condition expression
			if (whileStatement.getCondition() != null) {
				// Only the loop condition is searched; assignments inside the body are ignored by
				// this rule.
				List<IASTNode> binExpNodes = codeReviewResource.getTypedNodeList(whileStatement.getCondition(), CodeReviewVisitor.TYPE_IASTExpression);
				ASTHelper.satisfy(binExpNodes, binExpFilter);
				
				Iterator<IASTNode> binExpIt = binExpNodes.iterator();
				while (binExpIt.hasNext()) {
					IASTBinaryExpression binExp = (IASTBinaryExpression) binExpIt.next();
				
					int operator = binExp.getOperator();
					// The operator constants are distinct, so a binary expression matches at most
					// one entry and produces at most one result.
					for (int i = 0; i < assignmentOperators.length; i++) {
						if (assignmentOperators[i] == operator) {
							codeReviewResource.generateResultsForASTNode(this, history.getHistoryId(), binExp);
						}
					}
					
				}
			}
			
		}
	}

}
