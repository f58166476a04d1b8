/*
 * Reports increment and decrement operators used inside the controlling expression of if, switch,
 * while and do statements. analyze gathers every statement of the compilation unit, narrows the
 * list to those four kinds, takes each statement's condition and passes it to
 * checkUnaryExpressions. That method collects the unary expressions beneath the condition and
 * reports each one whose operator is among the four in unaryOperators. For example, `while (n--)`
 * yields one result on `n--`, while `if (-n)` yields none.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSwitchStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

/**
 * DO NOT MODIFY THE ARRAY THAT SPEFICIES THE LOOP TYPES. NAMELY, ADD, DELETE,
 * OR REORDER THE VALUES.
 * 
 */
public class RuleReadabilityConditionalIncOperator extends AbstractAnalysisRule {

	/**
	 * Node-type codes for the four statement kinds whose conditions are examined; the instanceof
	 * chain in analyze handles the same four kinds.
	 */
	private static int[] loopTypes = {IASTNodeTypes.IASTIfStatement, IASTNodeTypes.IASTSwitchStatement, IASTNodeTypes.IASTWhileStatement, IASTNodeTypes.IASTDoStatement};
	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(
			loopTypes, true);
	private static ASTNodeTypeRuleFilter unaryExpFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTUnaryExpression, true);
	// increment and decrement operators (prefix and postfix)
	private static final int[] unaryOperators = {IASTUnaryExpression.op_postFixDecr, IASTUnaryExpression.op_postFixIncr, IASTUnaryExpression.op_prefixDecr, IASTUnaryExpression.op_prefixIncr};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(),
				CodeReviewVisitor.TYPE_IASTStatement);
		// The instanceof chain below relies on the list now holding only the statement kinds named
		// in loopTypes.
		ASTHelper.satisfy(list, loopTypeRuleFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTNode next = it.next();
			// Stays null when the statement gives no condition expression, and the null check
			// below then skips that statement.
			IASTExpression condition = null;
			if (next instanceof IASTIfStatement) {
				condition = ((IASTIfStatement) next).getConditionExpression();
			} else if (next instanceof IASTSwitchStatement) {
				condition = ((IASTSwitchStatement) next)
						.getControllerExpression();
			} else if (next instanceof IASTWhileStatement) {
				condition = ((IASTWhileStatement) next)
						.getCondition();
			} else if (next instanceof IASTDoStatement) {
				condition = ((IASTDoStatement) next)
						.getCondition();
			}

			if (condition != null) {
				checkUnaryExpressions(history, resource, condition);
			}
		}
	}

	private void checkUnaryExpressions(AnalysisHistory history,
			CodeReviewResource resource, IASTExpression condition) {
		List<IASTNode> list = resource.getTypedNodeList(condition,
				CodeReviewVisitor.TYPE_IASTExpression);
		// The cast in the loop relies on this filter leaving only unary expressions in the list.
		ASTHelper.satisfy(list, unaryExpFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTUnaryExpression unaryExp = (IASTUnaryExpression) it
					.next();
			if (unaryExpressionModified(unaryExp)) {
				resource.generateResultsForASTNode(this, history
						.getHistoryId(), unaryExp);
			}
		}
	}

	/**
	 * Returns true when the operator equals any of the four entries in unaryOperators, found by a
	 * linear scan; other unary operators, such as negation or address-of, give false.
	 */
	private boolean unaryExpressionModified(IASTExpression condition) {
		int operator = ((IASTUnaryExpression) condition)
				.getOperator();
		for (int i = 0; i < unaryOperators.length; i++) {
			if (unaryOperators[i] == operator) {
				return true;
			}
		}
		return false;
	}

}
