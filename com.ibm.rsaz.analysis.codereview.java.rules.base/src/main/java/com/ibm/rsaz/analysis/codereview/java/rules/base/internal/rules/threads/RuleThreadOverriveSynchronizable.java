/*
 * Reports method declarations whose first overridden parent method, as found by
 * ASTHelper.getFirstParentOverriden, carries the synchronized modifier. Candidate declarations are
 * first narrowed with a synchronized-modifier filter. Each remaining declaration is then checked
 * against its parent's binding and reported through its name node.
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
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

public class RuleThreadOverriveSynchronizable extends AbstractCodeReviewRule {
	private static IRuleFilter MDFILTERS[] = {
		new ModifierRuleFilter(ASTModifier.TYPE_SYNCHRONIZED,false)
	};

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		ASTHelper.satisfy(list, MDFILTERS);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) it.next();
			IMethodBinding binding = ASTHelper.getFirstParentOverriden(md);
			// A null binding means no overridden method was found, so the declaration is skipped.
			// For a parent declared public synchronized, the modifiers hold PUBLIC|SYNCHRONIZED,
			// and masking leaves exactly SYNCHRONIZED, so the test passes.
			if (binding != null && (binding.getModifiers() & Modifier.SYNCHRONIZED) == Modifier.SYNCHRONIZED) {
				// The result is attached to the method's name node, not to the whole declaration.
				resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
			}
		}
	}
}
