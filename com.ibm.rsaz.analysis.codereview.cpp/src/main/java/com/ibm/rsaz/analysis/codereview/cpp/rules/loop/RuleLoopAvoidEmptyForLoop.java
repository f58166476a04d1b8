/*
 * Reports for loops whose body holds almost no statements. All statements of the compilation unit
 * come from the run's code review resource and are narrowed to for statements. For each loop, the
 * statements found under its body are collected, and a short list causes the whole for statement
 * to be reported.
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

import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTStatement;

public class RuleLoopAvoidEmptyForLoop extends
		AbstractAnalysisRule {

	/**
	 * Static and shared. The cast below relies on ASTHelper.satisfy leaving only for statements in
	 * the list.
	 */
	private static ASTNodeTypeRuleFilter forLoopRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTForStatement, true);
	
	public void analyze(AnalysisHistory history) {

		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		//Get the list of for statements
		List<IASTNode> forStatements = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(forStatements, forLoopRuleFilter);
		
		//For each for statement check to see if the body includes statements
		Iterator<IASTNode> forStatementIterator = forStatements.iterator();
		while (forStatementIterator.hasNext()) {
			IASTForStatement forStatement = (IASTForStatement) forStatementIterator.next();
			
			IASTStatement statement = forStatement.getBody();
			
			// The body is searched by itself, so statements in the loop header are not counted.
			List<IASTNode> bodyStats = codeReviewResource.getTypedNodeList(statement, CodeReviewVisitor.TYPE_IASTStatement);
			
			// The cutoff is inclusive: a body from which zero or one statement is collected is
			// reported, while one yielding two or more passes.
			if (bodyStats.size() <= 1) {
				codeReviewResource.generateResultsForASTNode(this, history.getHistoryId(), forStatement);
			}
			
		}
		
	}

}
