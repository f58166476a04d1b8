/*
 * Reports assignments and variable declaration fragments that contain another assignment. It makes
 * two passes over the compilation unit, one over every assignment and one over every fragment.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleInitializationChainingAssignments extends AbstractCodeReviewRule 
{
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.ASSIGNMENT);

		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			Assignment assignment = (Assignment) it.next();
			List<ASTNode> list2 = resource.getTypedNodeList(assignment,
			ASTNode.ASSIGNMENT, true, false);
			
			// A result is produced as soon as the lookup under this assignment returns any
			// assignment node; how many it returns does not matter.
			if(list2.size() > 0)
				resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
		}
		
		list = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.VARIABLE_DECLARATION_FRAGMENT);
		
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
			List<ASTNode> list2 = resource.getTypedNodeList(vdf,
			ASTNode.ASSIGNMENT, true, false);
			
			// Same test for fragments, so a declaration such as int x = (y = 0); is reported
			// whenever the lookup under it returns y = 0.
			if(list2.size() > 0)
				resource.generateResultsForASTNode(this, history.getHistoryId(), vdf);
		}
	}	
}
