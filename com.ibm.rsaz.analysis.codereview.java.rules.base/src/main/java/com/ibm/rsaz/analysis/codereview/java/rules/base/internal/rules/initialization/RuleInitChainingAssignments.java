/*
 * Reports chained or embedded assignments, such as a = b = c or x = (y = 5) + 1, and declarations
 * initialized by one, such as int a = b = 0. A first pass visits the compilation unit's
 * assignments in list order. It remembers the last expression statement seen, so an assignment
 * nested inside an already reported statement is not reported again. A second pass checks variable
 * declaration fragments on their own.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleInitChainingAssignments extends AbstractCodeReviewRule
{

	// @see com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.codereview.java.CodeReviewResource)
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
	
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
		ASTNode.ASSIGNMENT);
		
		// Carried across iterations: holds the latest expression statement that directly wraps an
		// assignment, and stays null until one is seen.
		ASTNode expression = null;
		
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			Assignment assignment = (Assignment) it.next();
			ASTNode parent = assignment.getParent();
			
			if(parent.getNodeType() == ASTNode.EXPRESSION_STATEMENT) {
				expression = parent; 
			}
			if(assignment.getRightHandSide().getNodeType() == ASTNode.ASSIGNMENT) {
				// For a = b = c = d; the outer assignment sits directly in the statement and is
				// reported; the inner b = c = d has that statement as an ancestor, so
				// isSameExpression suppresses it.
				if(parent.equals(expression)){
				resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
				}
				else if(expression != null ){
					if(!isSameExpression(assignment, expression)){
						resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
					}
				}
			}
			else {
				List<ASTNode> listOfParenExp = resource.getTypedNodeList(assignment, ASTNode.PARENTHESIZED_EXPRESSION);
				boolean embeddedAssignmentExists = embeddedAssignmentExists(listOfParenExp, resource);	
				
				if(parent.equals(expression) && embeddedAssignmentExists  ){
					resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
				}
				else if(embeddedAssignmentExists && expression != null ){
					if(!isSameExpression(assignment, expression)){
						resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
					}
				}
			}
		}
		list = resource.getTypedNodeList(resource.getResourceCompUnit(),
		ASTNode.VARIABLE_DECLARATION_FRAGMENT);
		
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
			Expression initializer = vdf.getInitializer(); 
			// A direct assignment initializer reports the fragment at once; a parenthesized
			// initializer is reported only if a parenthesized expression under it holds an
			// assignment.
			if(initializer != null && initializer.getNodeType() == ASTNode.ASSIGNMENT) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), vdf);
			}
			else if(initializer != null && initializer.getNodeType() == ASTNode.PARENTHESIZED_EXPRESSION) {
				List<ASTNode> listOfParenExp = resource.getTypedNodeList(vdf, ASTNode.PARENTHESIZED_EXPRESSION);
				boolean embeddedAssignmentExists = embeddedAssignmentExists(listOfParenExp, resource);	
				if(embeddedAssignmentExists) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), vdf);
				}
			}
		}
	}


	/**
	 * Checks whether the given expression is an ancestor of the assignment
	 * within its enclosing method.
	 */
	private boolean isSameExpression(ASTNode assignment, ASTNode expression) {
		boolean sameExpression = false;

		// Starts at the parent so the assignment never matches itself; the walk ends at the
		// enclosing method declaration or the root, and a null expression gives false.
		ASTNode parent = assignment.getParent();
		if(expression != null ){
			while(parent != null && parent.getNodeType() != ASTNode.METHOD_DECLARATION){
				if(parent.equals(expression)){
					sameExpression = true;
					return sameExpression;
				}					
			 parent = parent.getParent();
			}
		}
	return sameExpression;
	}
	
	private boolean embeddedAssignmentExists(List<ASTNode> list, CodeReviewResource resource){
		boolean embeddedAssignmentExists = false;
		
		// Every parenthesized expression is checked with no early exit; an empty list returns
		// false.
		for (Iterator<ASTNode> iterator = list.iterator(); iterator.hasNext();){
			ParenthesizedExpression exp = (ParenthesizedExpression) iterator.next();		
			List<ASTNode> embeddedAssignment = resource.getTypedNodeList(exp,
							ASTNode.ASSIGNMENT, false);
			if(!embeddedAssignment.isEmpty()){
				embeddedAssignmentExists = true;
			}						
		}
		return embeddedAssignmentExists;
	}
}
