/*
 * Reports while statements that have no condition expression. The run's code review resource lists
 * the compilation unit's statements, which are narrowed to while statements. Any loop whose
 * getCondition() returns null is reported as a whole.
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

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

public class RuleLoopAvoidHavingNoConditonWhileLoop extends
		AbstractAnalysisRule {

	/**
	 * Static and shared. The cast below depends on ASTHelper.satisfy keeping only while
	 * statements.
	 */
	private static ASTNodeTypeRuleFilter whileLoopRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTWhileStatement, true);
	
	public void analyze(AnalysisHistory history) {

		String historyId = history.getHistoryId();
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
		
		//Get the list of while loops
		List<IASTNode> whileLoops = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(whileLoops, whileLoopRuleFilter);
		
		//For each while loop check to see if it has a condition
		Iterator<IASTNode> whileLoopIterator = whileLoops.iterator();
		while (whileLoopIterator.hasNext()) {
			IASTWhileStatement statement = (IASTWhileStatement) whileLoopIterator.next();
			
			// Only a missing expression counts. A constant condition such as while (1) is present
			// and so is not reported.
			if (statement.getCondition() == null) {
				codeReviewResource.generateResultsForASTNode(this, historyId, statement);
			}
			
			
		}
		
	}

}
