package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Readability rule:
 * Avoid ternary operators
 */
public class RuleReadabilityAvoidTernaryOperator extends AbstractAnalysisRule {

	/**
	 * Node type 13 selects the conditional expressions out of all expressions fetched below; every
	 * one that remains is reported without further checks.
	 */
	private static ASTNodeTypeRuleFilter condStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTConditionalExpression,true);
	
	/**
	 *
	 * @param history the analysis context
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Get all of the conditional expressions and filter them
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// satisfy trims the list in place, so only the filtered nodes are passed to result
		// generation.
		ASTHelper.satisfy(list, condStatFilter);
		
		// Generate the result over the AST nodes
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}

}
