/*
 * Reports increment and decrement operators applied to the variable that indexes an array on the
 * other side of a binary expression. analyze runs only on C++ resources and collects every binary
 * expression whose left operand is an array subscript. findArrayIndexVariablesBeingModified then
 * scans the unary expressions in the right operand and compares each operand's binding with the
 * subscript's binding. It reports a match when unaryExpressionModified confirms the operator is
 * among the four in unaryOperators. For `a[i] = i++;`, the subscript `i` and the operand of `i++`
 * share a binding, so `i++` is reported.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;

/*
 * Rule: Readability Expression - Modifying index variable
 * inside array subscript
 */
public class RuleReadabilityModifyIndexVar extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter binExpFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTBinaryExpression, true);
	private static ASTNodeTypeRuleFilter unaryExpFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTUnaryExpression, true);
	// increment and decrement operators (prefix and postfix)
	private static final int[] unaryOperators = {IASTUnaryExpression.op_postFixDecr, IASTUnaryExpression.op_postFixIncr, IASTUnaryExpression.op_prefixDecr, IASTUnaryExpression.op_prefixIncr};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		// Other resource types are skipped entirely, so no results are produced for them.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> list = resource.getTypedNodeList(resource
					.getResourceCompUnit(),
					CodeReviewVisitor.TYPE_IASTExpression);
			// The cast in the loop relies on this filter leaving only binary expressions.
			ASTHelper.satisfy(list, binExpFilter);
			Iterator<IASTNode> it = list.iterator();
			while (it.hasNext()) {
				IASTBinaryExpression bin = (IASTBinaryExpression) it
						.next();
				IASTExpression operand1 = bin.getOperand1();
				// Only the left operand is tested for a subscript. Any binary operator qualifies,
				// so `a[i] == i++` is reported the same way as an assignment.
				if (operand1 instanceof IASTArraySubscriptExpression) {
					IASTExpression subExp = ((IASTArraySubscriptExpression) operand1)
							.getSubscriptExpression();
					IASTExpression operand2 = bin.getOperand2();
					findArrayIndexVariablesBeingModified(history, resource,
							operand2, subExp);
				}
			}
		}
	}

	private void findArrayIndexVariablesBeingModified(AnalysisHistory history,
			CodeReviewResource resource, IASTExpression operand,
			IASTExpression subExp) {
		List<IASTNode> list = resource.getTypedNodeList(operand,
				CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, unaryExpFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTUnaryExpression unary = (IASTUnaryExpression) it.next();
			IBinding binding = RulesHelper.getBindingFromExpression(unary
					.getOperand());
			// Unary expressions whose operand yields no binding are skipped before the comparison.
			if (binding != null) {
				if (binding.equals(RulesHelper.getBindingFromExpression(subExp))) {
					// A shared binding alone is not enough: in `a[i] = -i` the binding matches,
					// but negation is not in unaryOperators, so nothing is reported.
					if (unaryExpressionModified(unary)) {
						resource.generateResultsForASTNode(this, history
								.getHistoryId(), unary);
					}
				}
			}
		}
	}

	/**
	 * Linear scan of unaryOperators; any other operator gives false.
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
