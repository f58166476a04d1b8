/*
 * Reports comparisons written with == where either operand is the literal true, such as flag ==
 * true or true == flag, in C++ resources only. analyze collects binary expressions from the shared
 * CodeReviewResource, and checkBinaryExpression screens the operator and operands. operandIsTrue
 * recognises the literal, and a match is reported on the whole comparison.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.comparison;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * To avoid confusion, bool variables shall not be directly compared to 
 * the true symbol with ==.
 */
public class RuleComparisonUnnecessaryEqual extends AbstractAnalysisRule {

	/**
	 * Static filter shared across runs; the cast in analyze relies on satisfy keeping only binary
	 * expressions.
	 */
	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTBinaryExpression, true);

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
		.getProperty(history.getHistoryId(),
		"codereview.cpp.resource"); //$NON-NLS-1$
		
		// Any other resource type yields no results at all.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> list = resource.getTypedNodeList(resource
					.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);

			ASTHelper.satisfy(list, binaryStatFilter);

			Iterator<IASTNode> it = list.iterator();
			while (it.hasNext()) {
				IASTBinaryExpression binExp = (IASTBinaryExpression) it.next();
				checkBinaryExpression(history, resource, binExp);
			}
		}  
	}

	private void checkBinaryExpression(AnalysisHistory history, CodeReviewResource resource, IASTBinaryExpression bin) {
		IASTExpression operand1 = bin.getOperand1();
		IASTExpression operand2 = bin.getOperand2();

		// A nested comparison on either side, e.g. (a == b) == true, returns here without a
		// report.
		if (operand1 instanceof IASTBinaryExpression || operand2 instanceof IASTBinaryExpression)
			return;

		int operator = bin.getOperator();

		// Only == is checked, so flag != true is never reported.
		if (operator == IASTBinaryExpression.op_equals) {
			if (operandIsTrue(resource, operand1) || operandIsTrue(resource, operand2)) {
				resource.generateResultsForASTNode(this, history
						.getHistoryId(), bin);
			}
		}
	}

	/**
	 * Matches only the true keyword literal; 1, or an identifier holding true, returns false.
	 */
	private boolean operandIsTrue(CodeReviewResource resource, IASTExpression operand) {
		if (operand instanceof IASTLiteralExpression) {
			IASTLiteralExpression litexpression = (IASTLiteralExpression)operand;
			int type = litexpression.getKind();
			if (type == IASTLiteralExpression.lk_true)
				return true;
		}		
		return false;
	}

}
