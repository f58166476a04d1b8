/*
 * Reports assignments that store an int or long variable into a short variable, for example s = i
 * or s += n. analyze gathers every binary expression in the translation unit and passes each one
 * to checkBinaryExpression. That method resolves the left operand's declaration specifier through
 * RulesHelper, then requires an assignment operator, a short modifier on that specifier, and a
 * right operand declared int or long.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleStatementPrecisionToShort extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression,true);
	/**
	 * Plain and compound assignment operators, eleven in all. Plain arithmetic operators such as
	 * op_plus are not in the set.
	 */
	private static final int[] assignmentOperators = new int[] {
			IASTBinaryExpression.op_assign,
			IASTBinaryExpression.op_shiftLeftAssign,
			IASTBinaryExpression.op_shiftRightAssign,
			IASTBinaryExpression.op_binaryXorAssign,
			IASTBinaryExpression.op_binaryAndAssign,
			IASTBinaryExpression.op_binaryOrAssign,
			IASTBinaryExpression.op_multiplyAssign,
			IASTBinaryExpression.op_divideAssign,
			IASTBinaryExpression.op_moduloAssign,
			IASTBinaryExpression.op_plusAssign,
			IASTBinaryExpression.op_minusAssign
	};
	
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		IASTTranslationUnit tu = resource.getResourceCompUnit();
		List<IASTNode> list = resource.getTypedNodeList(tu, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binaryStatFilter);
		for(IASTNode n : list) {
			IASTBinaryExpression binExp = (IASTBinaryExpression)n;
			checkBinaryExpression(history, resource, binExp);
		}
	}

	private void checkBinaryExpression(AnalysisHistory history,CodeReviewResource resource, IASTBinaryExpression bin) {
		IASTExpression operand1 = bin.getOperand1();
		IASTExpression operand2 = bin.getOperand2();
		// A nested binary operand ends the check, so s = i + j is not reported.
		if((operand1 instanceof IASTBinaryExpression) || (operand2 instanceof IASTBinaryExpression))
			return;
		IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, operand1, false);
		IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
		
		// The specifier lookup runs for every binary expression that reaches this point. A null or
		// non-simple specifier fails the instanceof test, and nothing is reported.
		if(operatorIsAssignment(bin.getOperator()) && spec instanceof IASTSimpleDeclSpecifier) {
			// Short is tested as a modifier, so both short and short int declarations pass.
			if(((IASTSimpleDeclSpecifier)spec).isShort()) {
				if(operand2HasMoreBits(resource, operand2))
					resource.generateResultsForASTNode(this, history.getHistoryId(), bin);
			}
		}
		
	}
	private boolean operand2HasMoreBits(CodeReviewResource resource, IASTExpression operand) {
		IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, operand, false);
		IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
		if(spec instanceof IASTSimpleDeclSpecifier) {
			int type = ((IASTSimpleDeclSpecifier)spec).getType();
			// Example: with int i; the assignment s = i is reported through t_int, and with long
			// n; the assignment s = n is reported through the long modifier.
			if(type == IASTSimpleDeclSpecifier.t_int || ((IASTSimpleDeclSpecifier)spec).isLong())
				return true;
		}	
		return false;
	}

	private boolean operatorIsAssignment(int operator) {
		// Returns true on the first match in the table.
		for(int iCtr = 0; iCtr < assignmentOperators.length; iCtr++) {
			if(assignmentOperators[iCtr] == operator)
				return true;
		}
		return false;
	}
}
