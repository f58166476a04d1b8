/*
 * Reports comparison-like parts of a condition that are not wrapped in their own parentheses.
 * analyze gathers every binary expression, and checkBinaryExpression looks only at those sitting
 * directly in an if, for, while, do or return statement, or in a unary expression, which in CDT
 * includes a parenthesised one. It then collects the innermost binary expressions below with
 * addAllLeafBinaryExpressions and reports each leaf whose own parent is not one of those
 * containers. For example, if (a < b && c < d) reports both comparisons, while if ((a < b) && (c <
 * d)) reports nothing.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

/**
 * Readability rule:
 * Conditions should be in parentheses
 */
public class RuleReadabilityConditionInParentheses extends AbstractAnalysisRule {
	
	private static ASTNodeTypeRuleFilter binaryStatFilter =  new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression,true);
	
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// The loop below casts each element to IASTBinaryExpression, so it depends on this filter
		// leaving only binary expressions.
		ASTHelper.satisfy(list, binaryStatFilter);
		
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {		
			IASTBinaryExpression binExp = (IASTBinaryExpression) it.next();
			checkBinaryExpression(history, resource, binExp);
		}
	}
	
	private void checkBinaryExpression(AnalysisHistory history, CodeReviewResource resource, IASTBinaryExpression bin) {
		IASTNode parent = bin.getParent();
		// A binary expression nested inside another binary expression is skipped here; it is
		// examined as a leaf of the outermost one.
		if (isValidBinaryExpressionContainer(parent)) {
			Set<IASTBinaryExpression> binaryExpressions = new HashSet<IASTBinaryExpression>(2);
			addAllLeafBinaryExpressions(binaryExpressions, bin);
			Iterator<IASTBinaryExpression> iterator = binaryExpressions.iterator();
			while (iterator.hasNext()) {
				IASTBinaryExpression binaryExpression = iterator.next(); 
				// For if (x == 0) the leaf is x == 0 itself; its parent is the if statement, so
				// nothing is reported.
				if (!isValidBinaryExpressionContainer(binaryExpression.getParent()))
					resource.generateResultsForASTNode(this, history.getHistoryId(), binaryExpression);
			}
		}
	}

	private static boolean isValidBinaryExpressionContainer(IASTNode node) {
		if (		   (node instanceof IASTUnaryExpression)
				|| (node instanceof IASTIfStatement)
				|| (node instanceof IASTForStatement) 
				|| (node instanceof IASTWhileStatement) 
				|| (node instanceof IASTDoStatement) 
				|| (node instanceof IASTReturnStatement))
			return true;
		return false;
	}

	/**
	 * Descends through binary operands until it reaches binary expressions none of whose operands
	 * is binary, and adds those leaves to the set.
	 */
	private void addAllLeafBinaryExpressions(Set<IASTBinaryExpression> binaryExpressions, IASTBinaryExpression binaryExpression) {
		IASTExpression operand1 = binaryExpression.getOperand1();
		IASTExpression operand2 = binaryExpression.getOperand2();
		// If only one operand is binary, the other operand is not examined, so the recursion
		// follows just the binary side.
		if (operand1 instanceof IASTBinaryExpression && operand2 instanceof IASTBinaryExpression) {
			addAllLeafBinaryExpressions(binaryExpressions, (IASTBinaryExpression)operand1);
			addAllLeafBinaryExpressions(binaryExpressions, (IASTBinaryExpression)operand2);
		} else if (operand1 instanceof IASTBinaryExpression) {
			addAllLeafBinaryExpressions(binaryExpressions, (IASTBinaryExpression)operand1);
		} else if (operand2 instanceof IASTBinaryExpression) {
			addAllLeafBinaryExpressions(binaryExpressions, (IASTBinaryExpression)operand2);
		} else if (!(operand1 instanceof IASTUnaryExpression && operand2 instanceof IASTUnaryExpression)) {
			binaryExpressions.add(binaryExpression);
		}
	}
}
