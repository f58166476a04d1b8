/*
 * Reports every class in a C++ compilation unit whose name equals "main" with case ignored. The
 * report is attached to the class name node rather than to the whole declaration. Declarations are
 * taken from the resource, narrowed by the static class filter, and then each class name is
 * compared with the constant.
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
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleClassesAvoidNamingClassesMain extends AbstractAnalysisRule {
	public void analyze(AnalysisHistory history) {
		// Get Resources
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.cpp.resource");

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			IASTTranslationUnit cu = resource.getResourceCompUnit();
			List<IASTNode> classList = resource.getTypedNodeList(cu,
					CodeReviewVisitor.TYPE_IASTDeclaration);
			// The return value is ignored, so classList is treated as already narrowed to class
			// declarations when the casts below run.
			ASTHelper.satisfy(classList, classFilter);

			for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier) sdec
						.getDeclSpecifier();
				// Reporting on the name node places the result on the identifier rather than on
				// the class body.
				IASTName name_class = classSpecifier.getName();
				String name_class_string = name_class.toString();
				// The whole string must match, ignoring case. For example, "Main" and "MAIN" are
				// reported, but "MainWindow" is not.
				if (name_class_string.equalsIgnoreCase(MAIN))
					resource.generateResultsForASTNode(this, historyId,
							name_class);
			}
		}
	}

	/**
	 * The field is static and declared below analyze, but it is initialised when the class loads,
	 * so it is ready before any call to analyze.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter(true) };

	private static final String MAIN = "main";

}
