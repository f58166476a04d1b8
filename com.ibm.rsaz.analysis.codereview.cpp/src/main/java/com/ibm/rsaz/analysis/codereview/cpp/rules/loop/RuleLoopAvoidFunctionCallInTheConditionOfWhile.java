/*
 * Reports each function call found in the condition of a while loop. The run's code review
 * resource lists the compilation unit's statements, narrowed to while statements. For each loop
 * with a condition, the expressions of that condition are narrowed to function call expressions,
 * and each call is reported separately. For example, while (hasMore() && read(buf) > 0) gives two
 * results.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

public class RuleLoopAvoidFunctionCallInTheConditionOfWhile extends
		AbstractAnalysisRule {

/**
 * Static and shared. The casts in the loops depend on ASTHelper.satisfy leaving only while
 * statements and function call expressions.
 */
private static ASTNodeTypeRuleFilter whileLoopRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTWhileStatement, true);
private static IRuleFilter functionCallFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	
	public void analyze(AnalysisHistory history) {

		// The history id is read once, then used to look up the resource and to attach each result
		// to this run.
		String historyId = history.getHistoryId();
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
	
		//Get the list of while loops
		List<IASTNode> whileNodes = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(whileNodes, whileLoopRuleFilter);
		
		//For each while loop report the function calls in its condition
		Iterator<IASTNode> whileNodeIterator = whileNodes.iterator();
		while (whileNodeIterator.hasNext()) {
			IASTWhileStatement whileStatement = (IASTWhileStatement) whileNodeIterator.next();
			
			// A while statement whose getCondition() returns null is skipped, so it produces no
			// result here.
			if (whileStatement.getCondition() != null) {
				List<IASTNode> functionCallStats = codeReviewResource.getTypedNodeList(whileStatement.getCondition(), CodeReviewVisitor.TYPE_IASTExpression );
				ASTHelper.satisfy(functionCallStats, functionCallFilter);

				Iterator<IASTNode> functCallIt = functionCallStats.iterator();
				while (functCallIt.hasNext()) {
					IASTFunctionCallExpression functionCall = (IASTFunctionCallExpression) functCallIt.next();
					
					// Each call node is reported on its own, with no merging of repeated calls to
					// the same function.
					codeReviewResource.generateResultsForASTNode(this, historyId, functionCall);

				}
			}
			
			
		}
		
	}
	
}
