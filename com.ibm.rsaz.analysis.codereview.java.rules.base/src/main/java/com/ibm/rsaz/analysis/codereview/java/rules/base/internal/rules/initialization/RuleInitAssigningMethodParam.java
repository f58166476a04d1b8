/*
 * Reports assignments inside a method whose target is a bare name equal to one of that method's
 * parameter names. Method declarations come from the compilation unit, and the assignments under
 * each one are scanned. Each match is reported at the assigned name with the current history id.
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

public class RuleInitAssigningMethodParam extends AbstractCodeReviewRule{

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_DECLARATION);

		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) it.next();
			List<ASTNode> assList = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT);
			for (Iterator<ASTNode> iterator = assList.iterator(); iterator.hasNext();) {
				Assignment assignment = (Assignment) iterator.next();
				// Only simple-name targets are compared, so this.x = 1 or arr[i] = 1 never matches
				// a parameter.
				if(assignment.getLeftHandSide().getNodeType() == ASTNode.SIMPLE_NAME){
					String assignmentName = ((SimpleName)assignment.getLeftHandSide()).getFullyQualifiedName();
					
					for(Iterator<?> iterParam = md.parameters().iterator(); iterParam.hasNext();){
						IVariableBinding vb = ((SingleVariableDeclaration) iterParam.next()).resolveBinding();
						if(vb != null) { 
							String parameterName = vb.getName();
							
							// Names are compared with the default-locale Collator, which counts as
							// equal when compare returns zero; for parameters x and y, the body x
							// = 1 gives one result.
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
