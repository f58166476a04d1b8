/*
 * Reports assignments written inside the condition of a C/C++ for loop. The code review resource
 * for the current analysis run supplies the statements of the compilation unit, and these are
 * narrowed to for statements. For each loop that has a condition, the condition's expressions are
 * narrowed to binary expressions. Each one whose operator appears in the assignment table is
 * handed to the resource as a result for this rule.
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
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public class RuleLoopAvoidAssignmentInTheConditionOfFor extends
		AbstractAnalysisRule {

	/**
	 * Plain assignment plus the compound assignment operators. Comparison operators such as
	 * op_equals are absent, so i == n passes while i = n is reported.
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
	 * Both filters are static and shared by all instances. The unchecked casts below depend on
	 * ASTHelper.satisfy leaving only nodes of the filter's type in the list it is given.
	 */
	private static ASTNodeTypeRuleFilter forLoopRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTForStatement, true);
	private static ASTNodeTypeRuleFilter binExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);
	
	public void analyze(AnalysisHistory history) {

		// The history id identifies the run, and the provider property under this key must hold a
		// CodeReviewResource or the cast fails.
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		//Get the list of for loops
		List<IASTNode> forNodes = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(forNodes, forLoopRuleFilter);
		
		Iterator<IASTNode> forNodeIterator = forNodes.iterator();
		while (forNodeIterator.hasNext()) {
			IASTForStatement forStatement = (IASTForStatement) forNodeIterator.next();
			
			//Get the condition expression
			if (forStatement.getConditionExpression() != null) {
				// Only the condition is searched, so assignments in the initializer or the
				// iteration part, such as for (i = 0; i < n; i += 2), are not reported.
				List<IASTNode> binExpNodes = codeReviewResource.getTypedNodeList(forStatement.getConditionExpression(), CodeReviewVisitor.TYPE_IASTExpression);
				ASTHelper.satisfy(binExpNodes, binExpFilter);
				
				Iterator<IASTNode> binExpIt = binExpNodes.iterator();
				while (binExpIt.hasNext()) {
					IASTBinaryExpression binExp = (IASTBinaryExpression) binExpIt.next();
				
					int operator = binExp.getOperator();
					// CDT gives each operator its own constant, so at most one table entry can
					// match and each binary expression is reported once at most.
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
