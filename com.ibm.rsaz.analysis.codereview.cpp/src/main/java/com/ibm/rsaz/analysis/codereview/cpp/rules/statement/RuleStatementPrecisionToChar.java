/*
 * Reports assignments that store a variable declared int, or marked short or long, into a char
 * variable, for example c = i or c += s. analyze gathers every binary expression in the
 * translation unit and hands each one to checkBinaryExpression. That method requires an assignment
 * operator, a left operand declared as char, and a right operand declared with one of those types.
 * Both type checks go through RulesHelper to find the variable's declarator and then the specifier
 * of its enclosing declaration.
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

public class RuleStatementPrecisionToChar extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression,true);
	/**
	 * Plain and compound assignment operators. Any other operator, such as op_plus, makes
	 * checkBinaryExpression do nothing.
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
		// Only assignments between simple operands are checked. In c = a + b the right side is a
		// binary expression, so the assignment is skipped; a + b is visited separately but is not
		// an assignment.
		if((operand1 instanceof IASTBinaryExpression) || (operand2 instanceof IASTBinaryExpression))
			return;
		if(operatorIsAssignment(bin.getOperator())) { 
			if(operandIsTypeOfInterest(resource, IASTSimpleDeclSpecifier.t_char, operand1)) {
				if(operand2HasMoreBits(resource, operand2)) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), bin);
				}
			}
		}
		
	}
	private boolean operand2HasMoreBits(CodeReviewResource resource, IASTExpression operand) {
		// If the helpers yield no specifier, the instanceof test is false and the method returns
		// false.
		IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, operand, false);
		IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
		if(spec instanceof IASTSimpleDeclSpecifier) {
			int type = ((IASTSimpleDeclSpecifier)spec).getType();
			// Example: with long n; the modifier check makes c = n reportable; with char d; the
			// assignment c = d has no int type and no modifier, so nothing is reported.
			if(type == IASTSimpleDeclSpecifier.t_int || ((IASTSimpleDeclSpecifier)spec).isShort() || ((IASTSimpleDeclSpecifier)spec).isLong())
				return true;
		}	
		return false;
	}

	private boolean operandIsTypeOfInterest(CodeReviewResource resource,
			int declSpecifierType, IASTExpression operand) {
		IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, operand, false);
		IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
		if(spec instanceof IASTSimpleDeclSpecifier) {
			int type = ((IASTSimpleDeclSpecifier)spec).getType();
			// Compares only the base type, so signed char and unsigned char both count as t_char.
			if(type == declSpecifierType)
				return true;
		}	
		return false;
	}
	
	private boolean operatorIsAssignment(int operator) {
		// Linear scan over the eleven constants; an operator not in the table returns false.
		for(int iCtr = 0; iCtr < assignmentOperators.length; iCtr++) {
			if(assignmentOperators[iCtr] == operator)
				return true;
		}
		return false;
	}
}
