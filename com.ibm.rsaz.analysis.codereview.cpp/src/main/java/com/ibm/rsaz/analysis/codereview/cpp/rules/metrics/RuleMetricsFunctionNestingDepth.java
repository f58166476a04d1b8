/*
 * Reports compound statements nested deeper than a configurable limit inside function definitions.
 * analyze reads maxNestingDepth (default 10), gathers every function definition and keeps the
 * compound statements collected under each body. It reports each one whose depth, as computed by
 * getCompoundStatementDepth, is greater than the limit. Each block is judged on its own, so a
 * chain of blocks past the limit yields one result per block over it.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.metrics;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Metrics: Excessive nesting detected - Computes the nesting depth of the compound statements in each function.
 * Nesting depth is the number of compound statements enclosing a compound statement, itself included.
 * Reports each compound statement whose depth is greater than max allowed.
 */
public class RuleMetricsFunctionNestingDepth extends AbstractAnalysisRule {

	private static final String PARAM_MAX_DEPTH = "maxNestingDepth";

	private static final int DEFAULT_MAX_DEPTH = 10;

	// filters
	private static ASTNodeTypeRuleFilter testFunctions = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ASTNodeTypeRuleFilter compountStatements = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCompoundStatement, true);

	@Override
	public void analyze(AnalysisHistory history) throws NumberFormatException {
		// get the resource
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, testFunctions);

		// get the threshold value
		int maxDepth = DEFAULT_MAX_DEPTH;
		AnalysisParameter paramMax = this.getParameter(PARAM_MAX_DEPTH);
		if (paramMax != null) {
			try {
				// Parsed with the default locale's number format. A fractional value is truncated
				// by intValue, and an unparsable one is rethrown as NumberFormatException.
				maxDepth = NumberFormat.getNumberInstance().parse(paramMax.getValue()).intValue();
			} catch (ParseException e) {
				throw new NumberFormatException(e.getMessage());
			}
		}

		// for each
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition) it.next();
			List<IASTNode> statList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			ASTHelper.satisfy(statList, compountStatements);

			Iterator<IASTNode> it2 = statList.iterator();
			while (it2.hasNext()) {
				IASTCompoundStatement cs = (IASTCompoundStatement) it2.next();
				if (getCompoundStatementDepth(cs) > maxDepth)
					resource.generateResultsForASTNode(this, history.getHistoryId(), cs);
			}
		}

	}

	/**
	 * Starts at 1 for the statement itself and adds one for every compound statement among its
	 * ancestors, climbing all the way to the root. A function body is itself a compound statement,
	 * so the body scores 1 and a block under an if in the body scores 2. With the default limit,
	 * only blocks scoring 11 or more are reported.
	 */
	private int getCompoundStatementDepth(IASTCompoundStatement cs) {
		IASTNode parent = cs.getParent();
		int counter = 1;
		while (parent != null) {
			if (parent instanceof IASTCompoundStatement) {
				counter++;
			}
			parent = parent.getParent();
		}
		return counter;
	}

}
