/*
 * Reports a named type when it passes the type filters and declares at least one method matching
 * the method filters: named clone, no parameters and returning java.lang.Object. The type list is
 * narrowed in place first. Then each remaining type's method declarations are fetched and
 * narrowed, and any leftover match reports the type's name.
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
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Proper Cloneable Implementation
 */
public class RuleCloneableImplementCloneable extends AbstractCodeReviewRule
{
	private static final String INTERFACE = "java.lang.Cloneable"; //$NON-NLS-1$
	private static final String IDENTIFIER = "clone"; //$NON-NLS-1$
	private static final String RETURN_TYPE = "java.lang.Object"; //$NON-NLS-1$

	/**
	 * These filters take the private|protected modifier mask and the Cloneable interface, both
	 * with flag false. The other clone rules use the same interface filter with true.
	 */
	private static IRuleFilter[] TDFILTERS =
		{
			new ModifierRuleFilter(Modifier.PRIVATE | Modifier.PROTECTED, false),
			new ImplementedInterfaceRuleFilter(INTERFACE, false)
		};

	private static IRuleFilter[] MIFILTERS =
		{
			new MethodNameRuleFilter(IDENTIFIER, true),
			new ParameterCountRuleFilter(0, true),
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
			// This call passes a third argument of false, unlike the two-argument form used by the
			// other clone rules.
			List<ASTNode> mdList =
				resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
			ASTHelper.satisfy(mdList, MIFILTERS);

			// A type is reported at most once, however many clone methods survive the filters.
			if (!mdList.isEmpty())
			{
				resource.generateResultsForASTNode(this, history.getHistoryId(), td
					.getName());
			}
		}
	}
}
