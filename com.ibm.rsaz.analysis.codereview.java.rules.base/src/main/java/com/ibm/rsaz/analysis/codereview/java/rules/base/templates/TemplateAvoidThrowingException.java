/*
 * Flags every throw statement in the resource's compilation unit whose thrown expression resolves
 * to a type whose qualified name matches the EXCEPTION parameter, and reports a result on that
 * throw statement.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ThrowStatement;

/**
 * Template rule "Avoid throwing EXCEPTION".
 */
public class TemplateAvoidThrowingException extends AbstractCodeReviewRule {

	private static final String EXCEPTION = "EXCEPTION";

	private String exceptionName;

	public void analyze(AnalysisHistory history,

	CodeReviewResource resource) {
		AnalysisParameter exceptionParam = getParameter(EXCEPTION);
		// Read again on each analyze call, so a changed parameter takes effect on the next run.
		exceptionName = exceptionParam.getValue();
		@SuppressWarnings("unchecked") List<ASTNode> list = resource.getTypedNodeList(
				resource.getResourceCompUnit(),
				ASTNode.THROW_STATEMENT);

		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			ThrowStatement ts = (ThrowStatement) it.next();
			// JDT gives null here when it cannot resolve the expression's type, and such throws
			// are skipped rather than reported.
			ITypeBinding binding = ts.getExpression().resolveTypeBinding();
			if (binding != null) {
				// The qualified name is the full name, such as java.io.IOException, so the
				// parameter has to be fully qualified to match.
				if (Collator.getInstance().equals(binding.getQualifiedName(), exceptionName)) {
					resource.generateResultsForASTNode(this, history.getHistoryId(),
							ts);
				}
			}
		}
	}
}
