/*
 * Reports C/C++ == and != comparisons whose two operands are both variables declared float, or
 * both declared double. analyze takes the expression nodes of the current compilation unit from
 * the shared CodeReviewResource and keeps only binary expressions. It then runs
 * checkBinaryExpression over each one twice, once per type. operandIsTypeOfInterest resolves each
 * operand to its declaration and compares the declared simple type, and any match is reported on
 * the whole binary expression.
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
 * Floating point numbers and double precision numbers shall not be directly
 * compared.
 */
public class RuleComparisonFloatOrDoubleEqual extends AbstractAnalysisRule {

	/**
	 * Static and shared by every run of the rule; it accepts only IASTBinaryExpression nodes.
	 */
	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTBinaryExpression, true);

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);

		// The cast in the loop relies on this call leaving only nodes accepted by the filter in
		// the list.
		ASTHelper.satisfy(list, binaryStatFilter);

		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTBinaryExpression binExp = (IASTBinaryExpression) it.next();
			// Each pass is independent and requires both operands to have that one type, so the
			// float pass and the double pass cannot both match the same expression.
			checkBinaryExpression(history, resource, IASTSimpleDeclSpecifier.t_float, binExp);
			checkBinaryExpression(history, resource, IASTSimpleDeclSpecifier.t_double, binExp);			
		}

	}

	private void checkBinaryExpression(AnalysisHistory history, CodeReviewResource resource, int declSpecifierType, IASTBinaryExpression bin) {
		IASTExpression operand1 = bin.getOperand1();
		IASTExpression operand2 = bin.getOperand2();
		
		/* cut out the case where we have two binary expressions on each
		 * side of the operator, for example 
		 * (((a*2))/3 == (((b/2))/3)).
		 */
		if (operand1 instanceof IASTBinaryExpression || operand2 instanceof IASTBinaryExpression)
			return;

		// The early return above also fires when only one side is binary, e.g. a * 2 == b, so such
		// a comparison is skipped. Its nested a * 2 is itself in the list and is checked on its
		// own.
		int operator = bin.getOperator();

		if (operator == IASTBinaryExpression.op_equals
				|| operator == IASTBinaryExpression.op_notequals) {
			if (operandIsTypeOfInterest(resource, declSpecifierType, operand1) && operandIsTypeOfInterest(resource, declSpecifierType, operand2)) {
				resource.generateResultsForASTNode(this, history
						.getHistoryId(), bin);
			}
		}
	}  

	/**
	 * Returns false whenever the declared type differs or the specifier is not a simple one, e.g.
	 * a typedef name or a class type.
	 */
	private boolean operandIsTypeOfInterest(CodeReviewResource resource, int declSpecifierType, IASTExpression operand) {
		IASTDeclarator dec = RulesHelper
		.getDeclaratorOfVariable(resource, operand, false);
		IASTDeclSpecifier spec = RulesHelper
		.getDeclSpecifierOfParentDeclaration(dec);
		if (spec instanceof IASTSimpleDeclSpecifier) {
			IASTSimpleDeclSpecifier simpleSpec = (IASTSimpleDeclSpecifier) spec;
			int type = simpleSpec.getType();
			if (type == declSpecifierType) {
				return true;
			}
		}
		return false;
	}

}
