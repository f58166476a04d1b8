/*
 * Flags each variable declaration fragment in the compilation unit whose name carries its own
 * array brackets, C style, reporting the fragment itself.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.declaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Rule: C Array style declaration found.
 * <p>
 * <strong>Example</strong>
 * <pre>
 * //problem
 * public int <b>array[]</b>;
 * //correct
 * public int[] array;
 *  
 * </pre>
 */
public class RuleDeclarationCArrayStyle extends AbstractCodeReviewRule{
		
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		// No filter is applied to this list, so the bracket test below is the only check.
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.VARIABLE_DECLARATION_FRAGMENT);
				
		
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			VariableDeclarationFragment vdf = (VariableDeclarationFragment)iter.next();
			
			// getExtraDimensions counts bracket pairs after the name, so "int a[][]" gives 2 and
			// is flagged, while "int[] a" gives 0 and is not.
			if (vdf.getExtraDimensions()!=0){
				resource.generateResultsForASTNode(this, history.getHistoryId(), vdf);
			}
		}
	}

}
