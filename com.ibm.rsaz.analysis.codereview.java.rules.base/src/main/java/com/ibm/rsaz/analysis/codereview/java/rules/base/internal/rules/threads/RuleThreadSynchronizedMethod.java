/*
 * Reports method declarations that pass a synchronized-modifier filter, attaching each result to
 * the method's name node rather than to its whole body.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class RuleThreadSynchronizedMethod extends AbstractCodeReviewRule {
	/**
	 * A single ModifierRuleFilter on the synchronized modifier, built with true. The array is
	 * static and shared by every analyze call.
	 */
	private static IRuleFilter MDFILTERS[] = {
		new ModifierRuleFilter(ASTModifier.TYPE_SYNCHRONIZED,true)
	};

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		ASTHelper.satisfy(list, MDFILTERS);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			// The cast holds because the list came from a METHOD_DECLARATION query.
			MethodDeclaration md = (MethodDeclaration) it.next();
			resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
		}
	}
}
