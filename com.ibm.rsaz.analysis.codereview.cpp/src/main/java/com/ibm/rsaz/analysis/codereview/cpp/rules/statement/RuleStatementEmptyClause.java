/*
 * Reports if, for and while statements whose body is a bare null statement, such as while (busy);
 * or if (x);. analyze takes every statement of the translation unit, keeps these three kinds and
 * inspects the relevant clause of each one.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNullStatement;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

public class RuleStatementEmptyClause extends AbstractAnalysisRule {

	/**
	 * Holds the if, for and while kinds only; do statements are absent, so they are not inspected.
	 */
	private static int[] loopTypes = new int[] {IASTNodeTypes.IASTIfStatement, IASTNodeTypes.IASTForStatement, IASTNodeTypes.IASTWhileStatement};
	
	
	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes, true);
	
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		IASTTranslationUnit tu = resource.getResourceCompUnit();
		List<IASTNode> list =resource.getTypedNodeList(tu, CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, loopTypeRuleFilter);
		for(IASTNode n : list) {
			//Make sure that the then-clause is not empty
			IASTStatement body = null;
			if(n instanceof IASTIfStatement) {
				IASTIfStatement ifstat = (IASTIfStatement)n;
				// An if with an else clause is skipped entirely, so if (a); else b(); is not
				// reported.
				if(ifstat.getElseClause() == null) {
					body = ifstat.getThenClause();
				} else {
					continue; //skip if statements which have an else clause
				}
			} else if(n instanceof IASTWhileStatement) {
				body = ((IASTWhileStatement)n).getBody();
			} else if(n instanceof IASTForStatement) {
				body = ((IASTForStatement)n).getBody();
			}
			// Only a lone semicolon counts as empty; a body of {} is a compound statement and
			// passes. The whole statement is reported, not its body.
			if(body != null && body instanceof IASTNullStatement) {
				resource.generateResultsForASTNode(this, history.getHistoryId(),(IASTStatement)n );
			}
		}
		
	}
}
