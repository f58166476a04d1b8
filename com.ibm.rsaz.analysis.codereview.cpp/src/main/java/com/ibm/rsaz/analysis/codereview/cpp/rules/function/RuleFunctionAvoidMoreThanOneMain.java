/*
 * Reports every definition of main in a compilation unit when it holds more than one. analyze
 * gathers the unit's function definitions and keeps the declarator names that match "main" without
 * regard to case. Only if two or more are kept does it produce one result on each of those names.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleFunctionAvoidMoreThanOneMain extends AbstractAnalysisRule {

	/**
	 * Rule filter used to select function definitions from the AST
	 */
	private static ASTNodeTypeRuleFilter fdFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTFunctionDefinition, true);

	private static final String MAIN = "main";

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId,
						"codereview.cpp.resource");

		IASTTranslationUnit cu = resource.getResourceCompUnit();
		
		List<IASTNode> list = resource.getTypedNodeList(cu,
				CodeReviewVisitor.TYPE_IASTDeclaration);

		ASTHelper.satisfy(list, fdFilter);

		List<IASTName> list_main = new ArrayList<IASTName>();
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition fd = (IASTFunctionDefinition) it.next();
			// The name node itself is kept, so each result marks the function's name rather than
			// its whole definition.
			IASTName functionName = fd.getDeclarator().getName();
			String functionNameString = functionName.toString();
			// The match ignores case, so "Main" or "MAIN" also counts toward the total.
			if (functionNameString.equalsIgnoreCase(MAIN)) {
				list_main.add(functionName);
			}
		}
		// A single main gives no result; three definitions named main, Main and MAIN give three
		// results, one per name.
		if (list_main.size() > 1) {
			for (IASTName mainName : list_main)
				resource.generateResultsForASTNode(this, historyId, mainName);
		}
	}
}
