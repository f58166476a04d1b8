/*
 * Reports Thread.sleep calls that sit inside a while or do loop. analyze passes each named type
 * declaration and anonymous class to findMatch. findMatch collects that class's while and do
 * statements and gathers the method invocations under each. It narrows them to sleep declared on
 * java.lang.Thread and enclosed by the class, then reports what remains.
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
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

public class RuleThreadWhileSleep extends AbstractCodeReviewRule {
	private final static String THREAD_CLASS = "java.lang.Thread"; //$NON-NLS-1$
	private final static String THREAD_METHOD = "sleep"; //$NON-NLS-1$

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
	 * One filter list serves both loop kinds within a class. It is rebuilt per class because the
	 * enclosing-node filter takes that class node.
	 */
	private void findMatch(String historyId, CodeReviewResource resource, ASTNode parent) {
		List<IRuleFilter> miFilters = new ArrayList<IRuleFilter>(3);
		miFilters.add(new DeclaringClassRuleFilter(THREAD_CLASS, true));
		miFilters.add(new MethodNameRuleFilter(THREAD_METHOD, true));
		miFilters.add(new EnclosingNodeRuleFilter(parent, true));
		List<ASTNode> whileList = resource.getTypedNodeList(parent, ASTNode.WHILE_STATEMENT);
		for (Iterator<ASTNode> whileIt = whileList.iterator(); whileIt.hasNext();) {
			WhileStatement ws = (WhileStatement) whileIt.next();
			// A sleep inside a while nested in another while is collected once per enclosing loop,
			// so with two loops it is passed to generateResultsForASTNodes twice.
			List<ASTNode> miList = resource.getTypedNodeList(ws, ASTNode.METHOD_INVOCATION);
			ASTHelper.satisfy(miList, miFilters);
			resource.generateResultsForASTNodes(this, historyId, miList);
		}
		// Do loops are a separate node type and need their own query. For loops are never queried,
		// so a sleep nested only in a for loop is not reported.
		List<ASTNode> doList = resource.getTypedNodeList(parent, ASTNode.DO_STATEMENT);
		for (Iterator<ASTNode> doIt = doList.iterator(); doIt.hasNext();) {
			// The DoStatement reuses the name ws; only its subtree is used, as the root of the
			// invocation query.
			DoStatement ws = (DoStatement) doIt.next();
			List<ASTNode> miList = resource.getTypedNodeList(ws, ASTNode.METHOD_INVOCATION);
			ASTHelper.satisfy(miList, miFilters);
			// Results go under the same history id as the while-loop pass.
			resource.generateResultsForASTNodes(this, historyId, miList);
		}
	}
}
