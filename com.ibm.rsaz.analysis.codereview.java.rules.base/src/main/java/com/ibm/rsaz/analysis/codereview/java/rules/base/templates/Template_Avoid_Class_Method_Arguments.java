/*
 * Works like the class and method template, but reports method and super method invocations only
 * when the call also matches a configured argument count. The METHOD value supplies the class and
 * method names, falling back to CLASS for the class when it has no dot. ARGCOUNT is parsed to an
 * integer, and the three filters prune both invocation lists before results are generated.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Template rule "Avoid using CLASS.METHOD with X arguments"
 */
public class Template_Avoid_Class_Method_Arguments extends AbstractCodeReviewRule {
	private static final String CLASS = "CLASS";
	private static final String METHOD = "METHOD";
	private static final String ARGCOUNT = "ARGCOUNT";

	private String className;
	private String methodName;
	private int argCount;

	public void analyze(AnalysisHistory history,
		 CodeReviewResource resource) {
		// Identify set of method invocations and see if any match the
		// class/method pair and argument count.
		String fcMethodName = getParameter(METHOD).getValue();
		// java.util.List.add yields the class java.util.List and the method add; without a dot,
		// the CLASS parameter names the class and the whole value is the method name.
		int separatorIndex = fcMethodName.lastIndexOf('.');
		if (separatorIndex < 0)
			className = getParameter(CLASS).getValue();
		else {
			className = fcMethodName.substring(0, separatorIndex);
		}
		methodName = fcMethodName.substring(separatorIndex + 1);

		try {
			// ICU integer parsing reads a leading integer, so "2" gives 2, and the resulting
			// Number is narrowed with intValue.
			argCount = NumberFormat.getIntegerInstance().parse(getParameter(ARGCOUNT).getValue()).intValue();
		} catch (ParseException e) {
			// Unparseable text, such as "two", falls back to a count of 0 rather than aborting the
			// analysis.
			argCount = 0;
		}

		// Sized for the three filters; the same list prunes both kinds of invocation.
		List<IRuleFilter> miFilters = new ArrayList<IRuleFilter>(3);
		miFilters.add(new DeclaringClassRuleFilter(className, true));
		miFilters.add(new MethodNameRuleFilter(methodName, true));
		miFilters.add(new ParameterCountRuleFilter(argCount, true));

		// Method Invocation
		@SuppressWarnings("unchecked") List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_INVOCATION);

		// Remove those which do not match
		ASTHelper.satisfy(list, miFilters);

		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);

		// Super method invocation
		@SuppressWarnings("unchecked") List<ASTNode> listSuperInvocation = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.SUPER_METHOD_INVOCATION);

		// Remove those which do not match
		ASTHelper.satisfy(listSuperInvocation, miFilters);

		resource.generateResultsForASTNodes(this, history.getHistoryId(), listSuperInvocation);
	}
}
