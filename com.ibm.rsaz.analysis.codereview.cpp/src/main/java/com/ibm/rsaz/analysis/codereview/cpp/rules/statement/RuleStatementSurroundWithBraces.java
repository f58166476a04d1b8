/*
 * Reports if, for, while and do bodies that are not wrapped in braces. analyze keeps these four
 * statement kinds from the translation unit. Loops are checked inline, while if statements go to
 * checkIfStatement, which examines both the then clause and the else clause. The unbraced body or
 * clause is what gets reported, not the enclosing statement.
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

import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

public class RuleStatementSurroundWithBraces extends AbstractAnalysisRule {

	private static int[] loopTypes = new int[] {IASTNodeTypes.IASTIfStatement, IASTNodeTypes.IASTForStatement, IASTNodeTypes.IASTWhileStatement, IASTNodeTypes.IASTDoStatement};
	
	
	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes, true);
	
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		IASTTranslationUnit tu = resource.getResourceCompUnit();
		List<IASTNode> list =resource.getTypedNodeList(tu, CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, loopTypeRuleFilter);
		for(IASTNode n : list) {
			//Report bodies that are not enclosed in braces
			IASTStatement body = null;
			// For an if, body stays null, so the shared check below is skipped and only
			// checkIfStatement reports.
			if(n instanceof IASTIfStatement) {
				IASTIfStatement ifstat = (IASTIfStatement)n;
				checkIfStatement(history, resource, ifstat);
			} else if(n instanceof IASTWhileStatement) {
				body = ((IASTWhileStatement)n).getBody();
			} else if(n instanceof IASTForStatement) {
				body = ((IASTForStatement)n).getBody();
			} else if(n instanceof IASTDoStatement) {
				body = ((IASTDoStatement)n).getBody();
			}
			if(body != null) {
				if(!(body instanceof IASTCompoundStatement))
					resource.generateResultsForASTNode(this,history.getHistoryId(),body);
			}
		}
		
	}

	private void checkIfStatement(AnalysisHistory history,
			CodeReviewResource resource, IASTIfStatement ifstat) {
		IASTStatement innerStmt = ifstat.getThenClause();
		// A clause that is itself an if is allowed, so else if chains pass; that inner if is also
		// in the list and gets its own check. Example: if (a) x = 1; else if (b) { y = 2; }
		// reports only x = 1;.
		if(innerStmt != null && !(innerStmt instanceof IASTCompoundStatement) && !(innerStmt instanceof IASTIfStatement)) {
			resource.generateResultsForASTNode(this, history.getHistoryId(), innerStmt);
		}
		// A missing else clause is null and is skipped by the test below.
		innerStmt = ifstat.getElseClause();
		if(innerStmt != null && !(innerStmt instanceof IASTCompoundStatement) && !(innerStmt instanceof IASTIfStatement)) {
			resource.generateResultsForASTNode(this, history.getHistoryId(), innerStmt);
		}
	}
}
