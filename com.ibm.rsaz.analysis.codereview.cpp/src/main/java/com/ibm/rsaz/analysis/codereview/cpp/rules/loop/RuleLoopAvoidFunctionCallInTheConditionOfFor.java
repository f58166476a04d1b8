/*
 * Reports each function call found in the condition of a for loop. The run's code review resource
 * lists the compilation unit's statements, and these are narrowed to for statements. For each loop
 * with a condition, the condition's expressions are narrowed to function call expressions. Every
 * call kept is reported on its own, so for (i = 0; i < v.size() && ok(i); i++) yields two results,
 * one for v.size() and one for ok(i).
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

import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public class RuleLoopAvoidFunctionCallInTheConditionOfFor extends
		AbstractAnalysisRule {

/**
 * Static filters shared by all instances. The casts below rely on ASTHelper.satisfy keeping only
 * nodes of the filter's type.
 */
private static ASTNodeTypeRuleFilter forLoopRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTForStatement, true);
private static IRuleFilter functionCallFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	
	public void analyze(AnalysisHistory history) {

		// The id is read once and reused both to fetch the resource and to tag each result with
		// this run.
		String historyId = history.getHistoryId();
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
	
		//Get the list of for statements
		List<IASTNode> forStatements = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(forStatements, forLoopRuleFilter);
		
		//For each for statement report the function calls in its condition
		Iterator<IASTNode> forStatementIterator = forStatements.iterator();
		while (forStatementIterator.hasNext()) {
			IASTForStatement forStatement = (IASTForStatement) forStatementIterator.next();
			
			// A loop written as for (;;) has no condition expression and is skipped here, so it
			// produces no result.
			if (forStatement.getConditionExpression() != null) {
				List<IASTNode> functionCallStats = codeReviewResource.getTypedNodeList(forStatement.getConditionExpression(), CodeReviewVisitor.TYPE_IASTExpression );
				ASTHelper.satisfy(functionCallStats, functionCallFilter);

				Iterator<IASTNode> functCallIt = functionCallStats.iterator();
				while (functCallIt.hasNext()) {
					IASTFunctionCallExpression functionCall = (IASTFunctionCallExpression) functCallIt.next();
					
					// No deduplication happens here: each call node left in the list gives its own
					// result.
					codeReviewResource.generateResultsForASTNode(this, historyId, functionCall);

				}
			}
			
			
		}
		
	}
	
}
