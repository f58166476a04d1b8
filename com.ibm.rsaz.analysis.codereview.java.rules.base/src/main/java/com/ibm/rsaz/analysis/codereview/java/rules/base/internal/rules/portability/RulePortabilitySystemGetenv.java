/*
 * Flags calls to the getenv method declared on java.lang.System. analyze collects every method
 * invocation in the compilation unit, narrows that list with the shared static MIFILTERS array and
 * reports whatever remains. The filters combine the declaring class, the method name and a
 * parameter count of either zero or one, so both getenv overloads are covered.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.portability;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Code review rule: Portability -
 * When System.getenv(String) or System.getenv() is used then the code is 
 * dependent on the system environment.
 * 
 */

public class RulePortabilitySystemGetenv extends AbstractCodeReviewRule {
	private static final String METHOD_NAME = "getenv";//$NON-NLS-1$
	private static final String CLASS_NAME = "java.lang.System";//$NON-NLS-1$
	// Match-Include filters
	private static IRuleFilter[] MIFILTERS = {
	        new DeclaringClassRuleFilter(CLASS_NAME, true),
			new MethodNameRuleFilter(METHOD_NAME, true),
			new LogicalOrRuleFilter(
			        new ParameterCountRuleFilter(0, true), 
			        new ParameterCountRuleFilter(1, true))
	};
	
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// Gathers every method invocation in the resource's compilation unit; no filter has been
		// applied yet.
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);		

		// The return value is ignored and the same list object is reported on the next line, so
		// satisfy is relied on to narrow list itself.
		ASTHelper.satisfy(list, MIFILTERS);
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);		
	}
}
