/*
 * Reports every continue statement found among the statements of the compilation unit, without
 * checking which loop encloses it.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Avoid using the continue statement inside of a loop.
 * 
 * Implementation: Find continue statements in the program.
 */
public class RuleLoopContinueStatement extends AbstractAnalysisRule {
	
	private static ASTNodeTypeRuleFilter continueStat = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTContinueStatement,true);

	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		// The resource is looked up under this run's history id, and the cast expects the provider
		// to have stored a CodeReviewResource under that key.
		CodeReviewResource res = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		List<IASTNode> list = res.getTypedNodeList(res.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, continueStat);
		
		// All continue statements left after filtering become results in a single call.
		res.generateResultsForASTNodes(this, history.getHistoryId(), list);
		
	}//end analyze()

}
