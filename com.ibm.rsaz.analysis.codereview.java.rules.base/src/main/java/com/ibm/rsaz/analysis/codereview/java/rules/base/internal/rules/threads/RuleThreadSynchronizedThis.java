/*
 * Reports synchronized blocks whose lock expression is a plain this, such as synchronized (this)
 * or synchronized ((this)). For each synchronized statement it collects the this expressions in
 * that statement's subtree. It compares each one with the lock expression after stripping its
 * parentheses.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThisExpression;

public class RuleThreadSynchronizedThis extends AbstractCodeReviewRule {
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SYNCHRONIZED_STATEMENT);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			SynchronizedStatement stmt = (SynchronizedStatement) it.next();
			// The query covers the whole statement, body included, so a this used inside the block
			// is collected too. Only the one that is itself the lock expression passes the check
			// below.
			List<ASTNode> thisList = resource.getTypedNodeList(stmt, ASTNode.THIS_EXPRESSION);
			for (Iterator<ASTNode> thisIt = thisList.iterator(); thisIt.hasNext();) {
				ThisExpression thisexp = (ThisExpression) thisIt.next();
				Expression exp = ASTHelper.removeParenthesis(stmt.getExpression());
				// Qualified forms such as Outer.this are skipped. ASTNode.equals compares
				// identity, so a this elsewhere in the block never equals the lock expression.
				if (thisexp.getQualifier() == null && exp != null && exp.equals(thisexp)) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), thisexp);
				}
			}
		}
	}
}
