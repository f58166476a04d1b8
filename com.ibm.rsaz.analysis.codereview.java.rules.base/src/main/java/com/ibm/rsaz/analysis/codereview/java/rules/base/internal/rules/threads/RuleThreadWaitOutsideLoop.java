/*
 * Reports calls to wait declared on java.lang.Object that are not inside a while or do loop.
 * analyze calls findMatch once for every named type declaration and every anonymous class in the
 * compilation unit. findMatch narrows that class's method invocations to wait calls. It then
 * searches each call's ancestors, up to the class node, for one of the two loop types.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.EnclosingNodeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleThreadWaitOutsideLoop extends AbstractCodeReviewRule {
	private final static String DECLARING_CLASS = "java.lang.Object"; //$NON-NLS-1$
	private final static String WAIT_METHOD = "wait"; //$NON-NLS-1$
	/**
	 * These are fully qualified JDT node class names passed to ASTHelper.isInParentOfType. Neither
	 * names a for or enhanced-for loop, so a wait nested only in such a loop is reported.
	 */
	private final static String PARENT_TYPE1 = "org.eclipse.jdt.core.dom.WhileStatement"; //$NON-NLS-1$
	private final static String PARENT_TYPE2 = "org.eclipse.jdt.core.dom.DoStatement"; //$NON-NLS-1$

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			findMatch(history.getHistoryId(), resource, (TypeDeclaration) it.next());
		}
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			findMatch(history.getHistoryId(), resource, (AnonymousClassDeclaration) it.next());
		}
	}
	
	/**
	 * The filter list is rebuilt for each class because the enclosing-node filter takes that class
	 * node. No parameter-count filter is added, so wait(), wait(long) and wait(long, int) are all
	 * candidates.
	 */
	private void findMatch(String historyId, CodeReviewResource resource, ASTNode parent) {
		List<IRuleFilter> miFilters = new ArrayList<IRuleFilter>(3);
		miFilters.add(new DeclaringClassRuleFilter(DECLARING_CLASS, true));
		miFilters.add(new MethodNameRuleFilter(WAIT_METHOD, true));
		miFilters.add(new EnclosingNodeRuleFilter(parent, true));
		List<ASTNode> methodInvocationList = resource.getTypedNodeList(parent, ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(methodInvocationList, miFilters);
		for (Iterator<ASTNode> it = methodInvocationList.iterator(); it.hasNext();) {
			MethodInvocation mi = (MethodInvocation) it.next();
			// The ancestor search stops at parent. A loop outside the class, such as a while
			// wrapping an anonymous class whose method calls wait, does not count.
			boolean whileParent = ASTHelper.isInParentOfType(mi, PARENT_TYPE1, parent);
			// The do-loop search runs only when no while ancestor was found, because one loop is
			// enough to clear the call.
			boolean doParent = !whileParent && ASTHelper.isInParentOfType(mi, PARENT_TYPE2, parent);
			// Only calls with neither loop type between them and the class node are reported.
			if (!whileParent && !doParent) {
				resource.generateResultsForASTNode(this, historyId, mi);
			}
		}
	}
}
