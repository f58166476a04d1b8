/*
 * Reports classes in a C++ compilation unit that declare no members at all. Each report is
 * attached to the class name. A class with even one member of any kind, such as a lone constructor
 * declaration, is not reported.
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

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

public class RuleClassesAvoidUnnecessaryClasses extends AbstractAnalysisRule {
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.cpp.resource");
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource
					.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			// The casts below assume classList now holds only class declarations, since the return
			// value of satisfy is not used.
			ASTHelper.satisfy(classList, classFilter);
			for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier) sdec
						.getDeclSpecifier();
				IASTDeclaration[] members = classSpecifier.getMembers();
				// An array length is never negative, so this test is the same as an empty check.
				// Example: "class Tag {};" is reported, while "class Tag { int x; };" is not.
				if (members.length <= 0) 		                 //report classes without members
				{
					resource.generateResultsForASTNode(this, historyId,
							classSpecifier.getName());
				}
			}
		}
	}

	/**
	 * The filter keeps simple declarations that the class filter accepts. It is static, so it is
	 * built once when the class loads.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter(true) };


}
