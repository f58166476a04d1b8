/*
 * Reports the condition of an if, for, while or do statement when it is a comparison with a plain
 * identifier on one side and another comparison on the other, as in a < b < c. analyze takes the
 * statement nodes of the compilation unit, narrows them to those four kinds and reads each one's
 * condition. Binary conditions go to operandsBindMoreTightly, which uses operatorIsComparison
 * against the six operators in comparisonOperators. Only the top-level condition is examined, so
 * the same pattern nested inside && is not reached.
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
import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

/**
 * Any relational operator shall have operands that are more tightly bound than
 * >, <, >= and <= 
 * 
 * Returns a problem marker on the outer relational operator
 * if the operands are not more tightly bound.
 */
public class RuleComparisonRelationBindsMoreTightly extends AbstractAnalysisRule {
	
	/**
	 * Node kinds kept by the filter; the if/else chain in analyze must cover each kind listed here
	 * for its condition to be read.
	 */
	private static int[] loopTypes = new int[]{IASTNodeTypes.IASTIfStatement, IASTNodeTypes.IASTForStatement, IASTNodeTypes.IASTWhileStatement, IASTNodeTypes.IASTDoStatement};

	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes,
			true);

	/**
	 * Equality and relational operators alike count as comparisons, for both the outer and the
	 * inner operator.
	 */
	private static final int[] comparisonOperators = {IASTBinaryExpression.op_equals,
		IASTBinaryExpression.op_notequals,
		IASTBinaryExpression.op_lessThan,
		IASTBinaryExpression.op_lessEqual,
		IASTBinaryExpression.op_greaterThan,
		IASTBinaryExpression.op_greaterEqual};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
		.getProperty(history.getHistoryId(),
		"codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);

		ASTHelper.satisfy(list, loopTypeRuleFilter);

		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			// Stays null for a for statement with no condition, and null fails the instanceof test
			// below, so nothing is reported.
			IASTExpression condition = null;
			Object obj = it.next();
			if (obj instanceof IASTIfStatement)
				condition = ((IASTIfStatement) obj).getConditionExpression();
			else if(obj instanceof IASTForStatement)
				condition = ((IASTForStatement) obj).getConditionExpression();
			else if(obj instanceof IASTWhileStatement)
				condition = ((IASTWhileStatement) obj).getCondition();
			else if(obj instanceof IASTDoStatement)
				condition = ((IASTDoStatement) obj).getCondition();
			if (condition instanceof IASTBinaryExpression &&
					operandsBindMoreTightly((IASTBinaryExpression)condition)) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), 
						condition);
			}
		}

	}

	private boolean operandsBindMoreTightly(IASTBinaryExpression expression) {
		if (!operatorIsComparison(expression.getOperator()))
			return false;
		IASTExpression operand1 = expression.getOperand1();
		IASTExpression operand2 = expression.getOperand2();
		// Trace for a < b < c: it parses as (a < b) < c, so operand1 is the binary a < b and
		// operand2 the identifier c; the second branch matches and returns true. A literal in
		// place of the identifier, as in a < b < 5, matches neither branch.
		if (operand1 instanceof IASTIdExpression && operand2 instanceof IASTBinaryExpression) {
			return operatorIsComparison(((IASTBinaryExpression)operand2).getOperator());
		} else if (operand2 instanceof IASTIdExpression && operand1 instanceof IASTBinaryExpression) {
			return operatorIsComparison(((IASTBinaryExpression)operand1).getOperator());
		}
		
		return false;
	}

	private boolean operatorIsComparison(int operator) {
		for (int iCtr=0; iCtr<comparisonOperators.length; ++iCtr) {
			if (comparisonOperators[iCtr] == operator)
				return true;
		}
		return false;
	}
}
