/*
 * Reports instanceof tests made inside a catch clause on that clause's own exception parameter.
 * Each clause's subtree is searched for instanceof expressions. A result goes on each one whose
 * left operand, with parentheses removed, is a Name equal to the parameter name.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.Name;

/**
 * Code review rule to verify that the any catch clause does not use instanceof to determine specific exceptions.
 * 
 *
 */
public class RuleExceptionsInstanceofCatch extends AbstractCodeReviewRule {

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
	
		List<ASTNode> 			list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CATCH_CLAUSE);
		CatchClause				cc = 				null;
		List<ASTNode>			instanceofList =	null;
		InstanceofExpression 	exp = 				null;
		Iterator<ASTNode> 		catchIterator = list.iterator();
		Expression				lhs =				null;
		String					leftName =			null;
		Iterator<ASTNode>		instanceofIterator =	null;
		
		while (catchIterator.hasNext()) {
			
			cc = (CatchClause) catchIterator.next();
			
			instanceofList = resource.getTypedNodeList(cc, ASTNode.INSTANCEOF_EXPRESSION);
			
			instanceofIterator = instanceofList.iterator();
			
			while (instanceofIterator.hasNext()) {
				exp = (InstanceofExpression) instanceofIterator.next();
				// Stripping parentheses lets ((e)) instanceof IOException be checked as e.
				lhs = ASTHelper.removeParenthesis(exp.getLeftOperand());
				// Only names are compared; a field access or method call on the left is never
				// reported.
				if (lhs != null && lhs instanceof Name) {
					leftName = ((Name)lhs).getFullyQualifiedName();
					// The names are compared with the default-locale Collator. In catch (Exception
					// e), e instanceof IOException gives leftName e, equal to the parameter name,
					// so it is reported.
					if (Collator.getInstance().equals(leftName, cc.getException().getName().getFullyQualifiedName())) 
						resource.generateResultsForASTNode(this, history.getHistoryId(), exp);
				}
			}
		}
	}
}
