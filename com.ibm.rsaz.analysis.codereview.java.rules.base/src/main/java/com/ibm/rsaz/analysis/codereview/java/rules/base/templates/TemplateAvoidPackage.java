package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.QualifiedName;

/**
 * Template rule: avoid using qualified names from the package PACKAGE.
 *  Bad:
 * <pre>
 * org.eclipse.jface.action.Action aaction = initiateActionSample();
 * </pre>
 */
public class TemplateAvoidPackage extends AbstractCodeReviewRule {
	// Parameter variable names
	private static final String PACKAGE = "PACKAGE";
	private static final String DOT = ".";

	private String packageName;
	
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// Get parameters.
		AnalysisParameter packageParameter = getParameter(PACKAGE);
		// The trailing dot stops a prefix package from matching. For "org.eclipse", the prefix
		// becomes "org.eclipse." and "org.eclipsex.A" is not matched. Subpackages still match.
		packageName = packageParameter.getValue() + DOT;
		
		// Get the qualified names
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.QUALIFIED_NAME);
		
		// Report the names that start with the package prefix
		Iterator<ASTNode> it = list.iterator();
		while(it.hasNext()) {
			QualifiedName qn = (QualifiedName)it.next(); 
			String name = qn.getFullyQualifiedName();
			// Nested qualified names are also in the list. For example, "a.b.C.d" contains
			// "a.b.C", so one expression can be reported more than once.
			if (name.startsWith(packageName)) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), qn);
			}
		}
	}// end template method

}
