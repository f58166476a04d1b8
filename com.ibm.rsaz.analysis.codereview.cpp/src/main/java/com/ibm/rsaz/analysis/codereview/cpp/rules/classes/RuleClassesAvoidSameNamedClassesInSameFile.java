/*
 * Reports each class in a C++ compilation unit whose name repeats the name of an earlier class in
 * the same unit. Names are recorded in the order they are met in a list local to one analyze call.
 * The first declaration of a name is never reported, and every later declaration with that name is
 * reported on its name node.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

public class RuleClassesAvoidSameNamedClassesInSameFile extends
		AbstractAnalysisRule {
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.cpp.resource");
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(
					resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);
			// The list is created anew on each call, so names from other files never count.
			// Because contains is a linear scan, the cost grows quadratically with the number of
			// classes.
			List<String> list_class = new ArrayList<String>();
			for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier) sdec
						.getDeclSpecifier();
				String name = classSpecifier.getName().toString();
				// Names are compared by their toString text, so the match is case-sensitive.
				// Example: for classes A, B, A, A, the third and fourth declarations are reported,
				// and B and the first A are not.
				if (!list_class.contains(name))
					list_class.add(name);
				else
					resource.generateResultsForASTNode(this, historyId,
							classSpecifier.getName());
			}
		}
	}

	private static IRuleFilter[] classFilter = new IRuleFilter[] {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter(true) };
}
