/*
 * Reports assignments inside a method whose left side is a bare name equal to one of that method's
 * parameter names. Method declarations are gathered from the compilation unit, and each one's
 * assignments are scanned. For every simple-name target, the method's parameter list is walked,
 * and each equal name produces a result at the assigned name under the current history id.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

public class RuleInitializationAssigningMethodParameter extends AbstractCodeReviewRule {

	// @see com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.codereview.java.CodeReviewResource)
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_DECLARATION);

		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) it.next();
			List<ASTNode> assList = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT);
			for (Iterator<ASTNode> iterator = assList.iterator(); iterator.hasNext();) {
				Assignment assignment = (Assignment) iterator.next();
				// Qualified or indexed targets such as this.x or arr[i] are skipped, so only plain
				// names can match.
				if(assignment.getLeftHandSide().getNodeType() == ASTNode.SIMPLE_NAME){
					String assignmentName = ((SimpleName)assignment.getLeftHandSide()).getFullyQualifiedName();
					
					for(Iterator<?> iterParam = md.parameters().iterator(); iterParam.hasNext();){
						// A parameter whose binding does not resolve gives null and is skipped,
						// producing no result.
						IVariableBinding vb = ((SingleVariableDeclaration) iterParam.next()).resolveBinding();
						if(vb != null) { 
							String parameterName = vb.getName();
							
							// Equality is Collator.compare returning zero in the default locale;
							// with parameters a and b, the statement b = 2 yields exactly one
							// result.
							if(Collator.getInstance().equals(parameterName, assignmentName)){
								resource.generateResultsForASTNode(this, history.getHistoryId(), assignment.getLeftHandSide());
							}
						}
					}
				}
			}
		}
	}
}
