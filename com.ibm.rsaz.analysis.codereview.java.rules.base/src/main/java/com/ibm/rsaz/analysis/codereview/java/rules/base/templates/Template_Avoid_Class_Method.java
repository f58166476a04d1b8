/*
 * Reports every method invocation and super method invocation in the compilation unit that calls a
 * configured method on a configured declaring class. The METHOD parameter is split into a class
 * name and a method name. These feed a pair of filters, and the same filter list prunes each node
 * list in turn before results are generated for the nodes that remain.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Template rule "Avoid using method CLASS.METHOD"
 */
public class Template_Avoid_Class_Method extends AbstractCodeReviewRule {

	private static final String METHOD = "METHOD";
	private static final String CLASS = "CLASS";

	private String className;
	private String methodName;

	public void analyze(AnalysisHistory history,
		 CodeReviewResource resource) {
		// Identify set of method invocations and see if any match the
		// class/method pair.

		String fcMethodName = getParameter(METHOD).getValue();
		// Splitting on the last dot keeps the package dots in the class name:
		// java.lang.System.exit gives the class java.lang.System and the method exit.
		int separatorIndex = fcMethodName.lastIndexOf('.');
		// With no dot, the whole value is the method name and the class comes from the separate
		// CLASS parameter; the index of -1 makes the substring below start at 0.
		if (separatorIndex < 0)
			className = getParameter(CLASS).getValue();
		else {
			className = fcMethodName.substring(0, separatorIndex);
		}
		methodName = fcMethodName.substring(separatorIndex + 1);

		// Built once and reused for the super invocation pass below.
		List<IRuleFilter> miFilters = new ArrayList<IRuleFilter>(2);
		miFilters.add(new DeclaringClassRuleFilter(className, true));
		miFilters.add(new MethodNameRuleFilter(methodName, true));

		// Method Invocation
		@SuppressWarnings("unchecked") List<ASTNode> list = resource.getTypedNodeList(
				resource.getResourceCompUnit(),
				ASTNode.METHOD_INVOCATION);

		// Remove those which do not match
		ASTHelper.satisfy(list, miFilters);

		resource.generateResultsForASTNodes(this, history
				.getHistoryId(), list);

		// Super method invocation
		@SuppressWarnings("unchecked") List<ASTNode> listSuperInvocation = resource.getTypedNodeList(
				resource.getResourceCompUnit(),
				ASTNode.SUPER_METHOD_INVOCATION);

		// Remove those which do not match
		ASTHelper.satisfy(listSuperInvocation, miFilters);

		resource.generateResultsForASTNodes(this, history
				.getHistoryId(), listSuperInvocation);

	}
}
