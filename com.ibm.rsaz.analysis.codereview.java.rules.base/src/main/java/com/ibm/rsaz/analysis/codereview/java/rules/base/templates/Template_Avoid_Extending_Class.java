/*
 * Reports each type declaration in the compilation unit whose superclass matches the CLASS
 * parameter, and places the result on the type node of the extends clause rather than on the whole
 * declaration.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.SuperClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Template rule "Avoid extending class CLASS"
 */
public class Template_Avoid_Extending_Class extends AbstractCodeReviewRule {

	private static final String CLASS = "CLASS";

	private String className;

	public void analyze(AnalysisHistory history,

			CodeReviewResource resource) {
		className = getParameter(CLASS).getValue();

		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		ASTHelper.satisfy(list, new SuperClassRuleFilter(this.className, true));

		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			// The cast holds because the list was requested for TYPE_DECLARATION nodes only.
			TypeDeclaration td = (TypeDeclaration) it.next();
			// Marking getSuperclassType highlights just the extends reference in the source.
			resource.generateResultsForASTNode(this, history.getHistoryId(), td.getSuperclassType());
		}
	}
}
