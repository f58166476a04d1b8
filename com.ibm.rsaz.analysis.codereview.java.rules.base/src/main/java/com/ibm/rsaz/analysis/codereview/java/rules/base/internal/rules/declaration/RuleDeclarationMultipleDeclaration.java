package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.declaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.FragmentCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Rule: Don't allow multiple or single declarations in the same fragment. 
 * <p>
 * <strong>Example</strong>
 * 
 * <pre>
 *     private static int count = 0;   //problem
 *     public static int onecount = 0; //problem
 * </pre>
 * 
 */
public class RuleDeclarationMultipleDeclaration extends AbstractCodeReviewRule {
	
	/**
	 * Filter the max fragments down to 1 or 0
	 */
	private static IRuleFilter VDFFILTERS[] = { 
		new FragmentCountRuleFilter(0, false),
		new FragmentCountRuleFilter(1, false)
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		//find all the variable declaration statements
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.VARIABLE_DECLARATION_STATEMENT);
		// Removes declarations with exactly 0 or 1 fragment, leaving those that declare two or
		// more variables.
		ASTHelper.satisfy(nodes, VDFFILTERS);
		//flag these
		resource.generateResultsForASTNodes(this, history.getHistoryId(), nodes);
		
		//find all the field declaration
		nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FIELD_DECLARATION);
		//flag these
		ASTHelper.satisfy(nodes, VDFFILTERS);
		// Field declarations are handled the same way; local variable statements and fields are
		// reported separately.
		resource.generateResultsForASTNodes(this, history.getHistoryId(), nodes);
	}

}
