/*
 * Reports zero-argument calls to notify declared on java.lang.Object, both as plain method
 * invocations and as super invocations. analyze gathers each kind of node from the compilation
 * unit and narrows that list with the shared filter array. It then hands the same list to the
 * resource, which records results under the history id.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public class RuleThreadNotifyAll extends AbstractCodeReviewRule {
	private final static String THREAD_CLASS = "java.lang.Object"; //$NON-NLS-1$
	private final static String THREAD_METHOD = "notify"; //$NON-NLS-1$
	/**
	 * The filters test the declaring class, the method name and a parameter count of zero. So
	 * obj.notify() is a candidate, but a same-named method that takes arguments is not. The array
	 * is static and shared by every analyze call.
	 */
	private static IRuleFilter MIFILTERS[] = {
		new DeclaringClassRuleFilter(THREAD_CLASS, true),
		new MethodNameRuleFilter(THREAD_METHOD, true),
		new ParameterCountRuleFilter(0, true)
	};

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(list, MIFILTERS);
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
		// super.notify() is a SuperMethodInvocation node, not a MethodInvocation. It is not
		// returned by the first query, so it needs its own pass with the same filters.
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SUPER_METHOD_INVOCATION);
		ASTHelper.satisfy(list, MIFILTERS);
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}
}
