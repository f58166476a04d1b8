/*
 * Flags method declarations whose declared return type resolves to java.lang.Object and reports
 * the return-type node, not the whole method. A no-argument method named clone is exempt, so the
 * usual clone override passes.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.casting;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Object Downcast Rule
 */
public class RuleCastingObjectDowncast extends AbstractCodeReviewRule
{
	private static final String CLASS = "java.lang.Object"; //$NON-NLS-1$
	private static final String CLONE = "clone"; //$NON-NLS-1$


	@Override
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		List<ASTNode> list;
		Iterator<ASTNode> it;

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_DECLARATION);

		// The list is narrowed in place by the return-type filter before the loop inspects each
		// remaining method.
		ASTHelper.satisfy(list, new ReturnTypeRuleFilter(null, false));

		it = list.iterator();
		while (it.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) it.next();
			// JDT gives constructors a null return type, so they are skipped here.
			if (md.getReturnType2() != null)
			{
				ITypeBinding binding = md.getReturnType2().resolveBinding();
				// A result needs all three: a resolved binding, a qualified name equal to
				// "java.lang.Object", and a method that is not the exempt clone.
				if (binding != null && binding.getQualifiedName() != null
					&& (Collator.getInstance().equals(CLASS, binding.getQualifiedName()))
					&& !isCloneMethod(md))
				{
					resource.generateResultsForASTNode(this, history.getHistoryId(), md
						.getReturnType2());
				}
			}
		}
	}

	/**
	 * Returns true only when the method takes no parameters and is named clone. For example,
	 * clone() is exempt, but clone(int depth) returns false and is still flagged.
	 */
	private boolean isCloneMethod(MethodDeclaration md)
	{
		List<?> parameterList = md.parameters();
		//check for arguments so we know this is not an overridden Object.clone()
		if (parameterList != null && !parameterList.isEmpty())
		{
			return false;
		} 
		//make sure it's called clone
		if (!Collator.getInstance().equals(md.getName().getIdentifier(), CLONE))
		{
			return false;
		} 
		return true;
		
	}
}
