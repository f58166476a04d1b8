package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.conditional;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfElseStatementCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfElseStatementRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfThenStatementCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Rule: Use Ternary operator instead of meager if-then-else clause.
 * <p>
 * <strong>Examples</strong>
 * <pre>
 * public int functionA(boolean a) {
 *    int toReturn;
 *    
 *    //use ternary instead
 *    <b>if</b>(a) {
 *       return 1;
 *    } else {
 *       return 2;
 *    }
 * }
 * </pre>
 */
public class RuleConditionalTernary extends AbstractCodeReviewRule {
	//the maximum number of characters in a "then" or "else" block that can be flagged.
	private static final int MAX_CHAR_COUNT = 50;
	/** Filters for if-then-else statements */
	private static IRuleFilter ifFilters[] = { 
		new IfElseStatementRuleFilter(true),
		new IfThenStatementCountRuleFilter(1,true),
		new IfElseStatementCountRuleFilter(1,true)
	};
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IF_STATEMENT);

		// Keeps only if statements with an else branch whose then and else parts each count as one
		// statement under the count filters.
		ASTHelper.satisfy(nodes, ifFilters);
		
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			IfStatement ifNode = (IfStatement)iter.next();
			Statement thenStmt = ifNode.getThenStatement();
			Statement elseStmt = ifNode.getElseStatement();
			//stop if the number of characters is exceeded.
			if (ifNode.getLength() < MAX_CHAR_COUNT * 2 && thenStmt !=null && thenStmt.getLength() < MAX_CHAR_COUNT &&
					elseStmt!=null && elseStmt.getLength() < MAX_CHAR_COUNT){
				//skip this if the child is another if
				if (resource.getTypedNodeList(ifNode.getElseStatement(), ASTNode.IF_STATEMENT,true, true).size() == 0){
					//if both are return statements then flag this problem.  we aren't worried about the else if situation
					if (resource.getTypedNodeList(ifNode.getThenStatement(), ASTNode.RETURN_STATEMENT,true, true).size() == 1 &&
							resource.getTypedNodeList(ifNode.getElseStatement(), ASTNode.RETURN_STATEMENT,true, true).size() == 1){
						// Flagged only when each branch holds exactly one return; a branch with
						// zero or two returns, or any nested if in the else, is left alone.
						resource.generateResultsForASTNode(this, history.getHistoryId(), ifNode);
					}
				}
			}
		}
	}
}
