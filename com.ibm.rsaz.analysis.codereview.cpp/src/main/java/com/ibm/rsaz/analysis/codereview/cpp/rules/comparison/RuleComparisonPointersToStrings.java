/*
 * Reports == and != comparisons in which both operands are variables declared with char as their
 * simple type and both are pointers, e.g. p == q for char *p, *q. analyze gathers the binary
 * expressions of the compilation unit from the shared CodeReviewResource. checkBinaryExpression
 * applies the operator test, then the char test from operandIsTypeChar, then RulesHelper's pointer
 * test. It reports the whole expression only when all three pass.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.comparison;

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

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;

/**
 * Pointers to strings shall not be compared using 
 * the == or != operators.
 */
public class RuleComparisonPointersToStrings extends AbstractAnalysisRule {

	/**
	 * Static filter shared by every run; the cast in analyze depends on satisfy leaving only
	 * binary expressions in the list.
	 */
	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTBinaryExpression, true);

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);

		ASTHelper.satisfy(list, binaryStatFilter);

		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTBinaryExpression binExp = (IASTBinaryExpression) it.next();
			checkBinaryExpression(history, resource, binExp);
		}

	}

	private void checkBinaryExpression(AnalysisHistory history, CodeReviewResource resource, IASTBinaryExpression bin) {
		IASTExpression operand1 = bin.getOperand1();
		IASTExpression operand2 = bin.getOperand2();

		// Skips any comparison with a binary expression on either side, so p + 1 == q is never
		// reported here.
		if (operand1 instanceof IASTBinaryExpression || operand2 instanceof IASTBinaryExpression)
			return;

		int operator = bin.getOperator();

		if (operator == IASTBinaryExpression.op_equals || operator == IASTBinaryExpression.op_notequals) {
			if (operandIsTypeChar(resource, operand1) && operandIsTypeChar(resource, operand2)) {
				// Runs after the char test, so the pointer check is made only for operands already
				// known to be declared char; both must be pointers.
				if (RulesHelper.variableIsPointer(resource, operand1, false, false) &&
						RulesHelper.variableIsPointer(resource, operand2, false, false)) {
					resource.generateResultsForASTNode(this, history
							.getHistoryId(), bin);
				}
			}
		}
	}

	/**
	 * True only when the operand's declaration resolves to a simple specifier of type char; a
	 * named type such as a typedef does not match.
	 */
	private boolean operandIsTypeChar(CodeReviewResource resource, IASTExpression operand) {
		IASTDeclarator dec = RulesHelper
		.getDeclaratorOfVariable(resource, operand, false);
		IASTDeclSpecifier spec = RulesHelper
		.getDeclSpecifierOfParentDeclaration(dec);
		if (spec instanceof IASTSimpleDeclSpecifier) {
			IASTSimpleDeclSpecifier simpleSpec = (IASTSimpleDeclSpecifier) spec;
			int type = simpleSpec.getType();
			if (type == IASTSimpleDeclSpecifier.t_char) {
				return true;
			}
		}
		return false;
	}

}
