package com.ibm.rsaz.analysis.codereview.cpp.rules.comparison;

import com.ibm.icu.text.Collator;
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
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Do not use strcmp as a boolean comparison. 
 * 
 * One can not compare strings using basic comparison operators
 * one should use a function like strcmp to compare.  Using strcmp
 * within a boolean expression as a true/false check on the result
 * is confusing an can lead to problems if the logic is incorrect.
 * 
 * Example:
 * 		if (strcmp(str1, str2) && strcmp(str2, str3)) {
 * 
 * Corrected:
 *  	if (!strcmp(str1, str2) && !strcmp(str2, str3)) {
 * 
 * This rule looks at If statements that contain strcmp as the condition
 * to a boolean expression.  If found this rule returns a problem marker.
 */
public class RuleComparisonStringCompare extends AbstractAnalysisRule {

	/**
	 * Only if statements are examined; strcmp in while or for conditions is not reported.
	 */
	private static ASTNodeTypeRuleFilter ifStatFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTIfStatement, true);
	
	private static final String FUNCTION_NAME = "strcmp"; //$NON-NLS-1$

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
		.getProperty(history.getHistoryId(),
		"codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);

		ASTHelper.satisfy(list, ifStatFilter);

		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			// The cast is safe only because the filter above leaves nothing but if statements in
			// the list.
			IASTExpression ifexp = ((IASTIfStatement)it.next()).getConditionExpression();
			if (ifexp instanceof IASTBinaryExpression)
				checkBinaryExpression(history, resource, (IASTBinaryExpression)ifexp);
			else if (ifexp instanceof IASTFunctionCallExpression)
				checkFunctionCallExpression(history, resource, (IASTFunctionCallExpression)ifexp);
		}
	}

	/**
	 * A call whose parent is another binary operator, such as == or <, is an explicit result
	 * comparison and is accepted; only a bare call or one under && or || is reported.
	 */
	private void checkFunctionCallExpression(AnalysisHistory history, CodeReviewResource resource, IASTFunctionCallExpression ifexp) {
		IASTNode parent = ifexp.getParent();
		if (parent instanceof IASTBinaryExpression) {
			int op = ((IASTBinaryExpression)parent).getOperator();
			if (op != IASTBinaryExpression.op_logicalAnd &&
					op != IASTBinaryExpression.op_logicalOr)
				return;
		}
		
		// Matches on the raw text of the callee, so a qualified name such as std::strcmp or a call
		// through a macro will not match.
		if (Collator.getInstance().equals(FUNCTION_NAME, ifexp.getFunctionNameExpression()
						.getRawSignature())) {
			resource.generateResultsForASTNode(this, history
		    .getHistoryId(), ifexp);
		}
	}

	/**
	 * Recurses through both sides so that strcmp calls deep inside chains such as a && (b ||
	 * strcmp(x, y)) are still found.
	 */
	private void checkBinaryExpression(AnalysisHistory history, CodeReviewResource resource, IASTBinaryExpression bin) {
		IASTExpression operand1 = bin.getOperand1();
		if (operand1 instanceof IASTBinaryExpression) 
			checkBinaryExpression(history, resource, (IASTBinaryExpression)operand1);
		else if (operand1 instanceof IASTFunctionCallExpression)
			checkFunctionCallExpression(history, resource, (IASTFunctionCallExpression)operand1);
		IASTExpression operand2 = bin.getOperand2();
		if (operand2 instanceof IASTBinaryExpression) 
			checkBinaryExpression(history, resource, (IASTBinaryExpression)operand2);
		else if (operand2 instanceof IASTFunctionCallExpression)
			checkFunctionCallExpression(history, resource, (IASTFunctionCallExpression)operand2);
	}
}
