/*
 * Reports clone methods that never call super.clone(). Named types pass TDFILTERS and anonymous
 * classes pass anonFilter. For each, getFilteredCloneMethods picks out method declarations
 * matching MIFILTERS. It then searches each one's body for super method invocations narrowed by
 * MDFILTERS, and reports the method's name when none remain. Results are generated inside the
 * helper, so the loops in analyze only drive it.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.cloneable;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Invoke Super Clone in Clone()
 */
public class RuleCloneableSuperClone extends AbstractCodeReviewRule
{
	private static final String INTERFACE = "java.lang.Cloneable"; //$NON-NLS-1$
	private static final String IDENTIFIER = "clone"; //$NON-NLS-1$
	private static final String RETURN_TYPE = "java.lang.Object"; //$NON-NLS-1$

	private static ImplementedInterfaceRuleFilter anonFilter =
		new ImplementedInterfaceRuleFilter(INTERFACE, true);

	private static IRuleFilter[] TDFILTERS =
		{
			new ModifierRuleFilter(Modifier.PRIVATE | Modifier.PROTECTED, false),
			new ImplementedInterfaceRuleFilter(INTERFACE, true)
		};

	private static IRuleFilter[] MIFILTERS =
		{
			new MethodNameRuleFilter(IDENTIFIER, true),
			new ParameterCountRuleFilter(0, true),
			new ModifierRuleFilter(Modifier.PRIVATE | Modifier.PROTECTED | Modifier.STATIC, true),
			new ReturnTypeRuleFilter(RETURN_TYPE, true)
		};

	/**
	 * Applied to SuperMethodInvocation nodes: only a call named clone with zero arguments counts.
	 * So a body whose only super call is super.copy() or super.clone(x) is still reported.
	 */
	private static IRuleFilter[] MDFILTERS =
		{ new MethodNameRuleFilter(IDENTIFIER, true),
				new ParameterCountRuleFilter(0, true)
		};

	public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		List<ASTNode> list;
		Iterator<ASTNode> it;

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.TYPE_DECLARATION);
		ASTHelper.satisfy(list, TDFILTERS);

		it = list.iterator();
		while (it.hasNext())
		{
			TypeDeclaration td = (TypeDeclaration) it.next();
			// The returned list is ignored here; reporting happens inside the helper.
			getFilteredCloneMethods(resource, td, history.getHistoryId());
		}

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.ANONYMOUS_CLASS_DECLARATION);
		ASTHelper.satisfy(list, anonFilter);

		it = list.iterator();
		while (it.hasNext())
		{
			AnonymousClassDeclaration td = (AnonymousClassDeclaration) it.next();
			getFilteredCloneMethods(resource, td, history.getHistoryId());
		}
	}

	/* 
	 * method to combine finding all the method declarations in a specific
	 * scope and then performing a filtering on that scope to find only
	 * those methods we want
	 */
	private List<ASTNode> getFilteredCloneMethods(
		CodeReviewResource resource,
		ASTNode node,
		String historyId)
	{

		//get all the methods
		List<ASTNode> mdList =
			resource.getTypedNodeList(node, ASTNode.METHOD_DECLARATION);

		//filter just for clone() methods
		ASTHelper.satisfy(mdList, MIFILTERS);

		//find those clone() methods without a super.clone() invocation
		Iterator<ASTNode> it2 = mdList.iterator();
		// Each clone method is judged on its own, so a class with two matching methods can yield
		// two results.
		while (it2.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) it2.next();

			// The search is scoped to this method's subtree, so a super.clone() call in another
			// method of the same class does not clear this one.
			List<ASTNode> superList = 
			resource.getTypedNodeList(md, ASTNode.SUPER_METHOD_INVOCATION);
			ASTHelper.satisfy(superList, MDFILTERS);
			
			// An empty list after filtering means no qualifying super.clone() call was found in
			// the method.
			if (superList.size() == 0)
			{
				resource.generateResultsForASTNode(this, historyId, md.getName());
			}
		}

		// The filtered clone methods are returned, though the callers in this class discard them.
		return mdList;
	}
}
