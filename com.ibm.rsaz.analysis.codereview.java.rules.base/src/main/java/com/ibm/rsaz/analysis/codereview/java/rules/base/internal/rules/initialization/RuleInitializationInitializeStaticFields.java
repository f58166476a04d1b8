/*
 * Reports field fragments declared without an initializer. Field declarations are collected for
 * each type declaration in the compilation unit and passed through a single filter built from
 * ASTModifier.TYPE_STATIC. Every fragment of every remaining declaration is then checked
 * separately. For int a, b = 1, c; the fragments a and c are reported and b is not.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleInitializationInitializeStaticFields extends AbstractCodeReviewRule 
{
	/**
	 * Built once and shared by all instances; this array holds the only filter applied to the
	 * collected field declarations.
	 */
	private static IRuleFilter[] FDFILTERS = new IRuleFilter[]{ 
		new ModifierRuleFilter(ASTModifier.TYPE_STATIC, true)
	};	
	
	// @see com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.codereview.java.CodeReviewResource)
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
		ASTNode.TYPE_DECLARATION);
	
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
            TypeDeclaration td = (TypeDeclaration) it.next();
			
			List<ASTNode> list2 = resource.getTypedNodeList(td,
			ASTNode.FIELD_DECLARATION, true, false);
			
			// Must run before the loop below, which iterates list2 directly.
			ASTHelper.satisfy(list2, FDFILTERS);
			
			for (Iterator<ASTNode> it2 = list2.iterator(); it2.hasNext();) {
				FieldDeclaration fd = (FieldDeclaration) it2.next();
				@SuppressWarnings("rawtypes")
				List vdfList = fd.fragments();
				for (Iterator<?> fdfrags = vdfList.iterator(); fdfrags.hasNext();) {
					VariableDeclarationFragment vds = (VariableDeclarationFragment) fdfrags.next();
					// getInitializer is null only when the declarator has no = part; a value
					// assigned later, for example in a static block, still leaves the fragment
					// reported.
					if (vds.getInitializer() == null)
						resource.generateResultsForASTNode(this, history.getHistoryId(), vds);
				}
			}
		}	
	}

}
