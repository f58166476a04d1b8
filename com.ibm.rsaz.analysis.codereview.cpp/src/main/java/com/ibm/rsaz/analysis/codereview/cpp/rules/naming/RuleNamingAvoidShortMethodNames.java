/*
 * Reports function definitions whose names are shorter than a configurable minimum length. analyze
 * reads the MINLENGTH rule parameter, then narrows the translation unit's declarations with
 * FUNCTION_FILTER. It reports the name node of each remaining definition whose name string has
 * fewer characters than that minimum. Results go through the CodeReviewResource for the current
 * history ID.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.naming;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionDefinitionNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleNamingAvoidShortMethodNames extends AbstractAnalysisRule {

	/**
	 * Passed to the name-based filter in FUNCTION_FILTER.
	 */
	private static final String MAIN = "main".intern();
	private static final String MINLENGTH = "MINLENGTH".intern();
	
	/*
	 * Filters
	 */
	private static final IRuleFilter[] FUNCTION_FILTER = new IRuleFilter[] {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),									
		new FunctionDefinitionNameRuleFilter(MAIN, true, false)
	};

	/**
	 * Constructor for {@link RuleNamingAvoidShortMethodNames}
	 */
	public RuleNamingAvoidShortMethodNames() {
		// Empty
	}
	/**
	 * @param history the analysis history
	 */
	public void analyze(AnalysisHistory history) {
		// Stays 0 if parsing fails, so a bad parameter value reports nothing and only logs the
		// exception.
		int minLength = 0;
		try {
			// intValue drops any fractional part of the parsed number, so "2.9" gives 2.
			minLength = NumberFormat.getNumberInstance().parse(getParameter(MINLENGTH).getValue()).intValue();
		} catch (ParseException e) {
			Log.severe("", e);
		}
		// Get the history ID and source file
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");

		IASTTranslationUnit compUnit = resource.getResourceCompUnit();

		// Retrieve and filter method definitions
		List<IASTNode> list = resource.getTypedNodeList(compUnit, CodeReviewVisitor.TYPE_IASTDeclaration);
		// Both filters in FUNCTION_FILTER are applied to the list in place, and the cast below
		// assumes only function definitions remain.
		ASTHelper.satisfy(list, FUNCTION_FILTER);
		for (Iterator<IASTNode> it = list.iterator(); it.hasNext();) {

			IASTFunctionDefinition fd = (IASTFunctionDefinition) it.next();

			// The name comes from the definition's declarator, and that name node is what gets
			// reported.
			IASTName function_name = fd.getDeclarator().getName();
			String function_name_string = function_name.toString();

			// Strictly shorter is reported: with minLength 3, a function "go" (2 characters) is
			// reported and "run" is not.
			if (function_name_string.length()<minLength){
				resource.generateResultsForASTNode(this, historyId, function_name);
			}

		}
	}
}
