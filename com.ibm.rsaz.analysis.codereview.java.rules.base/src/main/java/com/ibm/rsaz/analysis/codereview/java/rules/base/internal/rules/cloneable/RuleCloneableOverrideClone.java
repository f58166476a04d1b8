/*
 * Reports classes that pass the Cloneable interface filter but declare no suitable clone method.
 * Named type declarations are narrowed by TDFILTERS and anonymous classes by anonFilter. For each,
 * getFilteredMethods collects the method declarations under it and narrows them by MIFILTERS. An
 * empty result reports the type's name node, or the whole anonymous declaration, which has no
 * name.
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
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Override the clone method of Object
 */
public class RuleCloneableOverrideClone extends AbstractCodeReviewRule
{
	private static final String INTERFACE = "java.lang.Cloneable"; //$NON-NLS-1$
	private static final String IDENTIFIER = "clone"; //$NON-NLS-1$
	private static final String RETURN_TYPE = "java.lang.Object"; //$NON-NLS-1$

	/**
	 * Anonymous class declarations carry no modifiers, so only the interface filter is applied to
	 * them.
	 */
	private static ImplementedInterfaceRuleFilter anonFilter =
		new ImplementedInterfaceRuleFilter(INTERFACE, true);

	private static IRuleFilter[] TDFILTERS =
		{
			new ModifierRuleFilter(Modifier.PRIVATE | Modifier.PROTECTED, false),
			new ImplementedInterfaceRuleFilter(INTERFACE, true)
		};

	/**
	 * Unlike RuleCloneableImplementCloneable, the method filter adds a modifier check on the
	 * private|protected|static mask next to the name, parameter-count and return-type checks.
	 */
	private static IRuleFilter[] MIFILTERS =
		{
			new MethodNameRuleFilter(IDENTIFIER, true),
			new ParameterCountRuleFilter(0, true),
			new ModifierRuleFilter(Modifier.PRIVATE | Modifier.PROTECTED | Modifier.STATIC, true),
			new ReturnTypeRuleFilter(RETURN_TYPE, true)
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

			List<ASTNode> mdList = getFilteredMethods(resource, td);
			// Only an empty match list triggers a result; one matching clone method is enough to
			// clear the type.
			if (mdList.size() == 0)
			{
				resource.generateResultsForASTNode(this, history.getHistoryId(), td
					.getName());
			}
		}

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.ANONYMOUS_CLASS_DECLARATION);
		ASTHelper.satisfy(list, anonFilter);

		it = list.iterator();
		while (it.hasNext())
		{
			AnonymousClassDeclaration td = (AnonymousClassDeclaration) it.next();

			List<ASTNode> mdList = getFilteredMethods(resource, td);
			if (mdList.size() == 0)
			{
				// The anonymous declaration node itself is reported, since it has no SimpleName to
				// point at.
				resource.generateResultsForASTNode(this, history.getHistoryId(), td);
			}
		}
	}

	/* 
	 * method to combine finding all the method declarations in a specific
	 * scope and then performing a filtering on that scope to find only
	 * those methods we want
	 */
	private List<ASTNode> getFilteredMethods(
		CodeReviewResource resource,
		ASTNode node)
	{
		// node may be either a TypeDeclaration or an AnonymousClassDeclaration; both are handled
		// the same way as a plain ASTNode scope.
		List<ASTNode> mdList =
			resource.getTypedNodeList(node, ASTNode.METHOD_DECLARATION);
		// satisfy prunes mdList in place, so the returned list holds only the methods that passed
		// every MIFILTERS entry.
		ASTHelper.satisfy(mdList, MIFILTERS);
		return mdList;
	}
}
