/*
 * Reports bitwise and, or and xor expressions, in plain or compound-assignment form, where either
 * operand is negated or is a variable whose simple declaration is not marked unsigned. analyze
 * first builds the list of such variables once for the whole translation unit with
 * getSignedVariables. It then walks every binary expression, filters by operator with
 * isBinaryOperator and tests each operand with operandIsSigned. Matching is by resolved binding,
 * so the list must be built before the walk.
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

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;

public class RuleStatementSignedBitwise extends AbstractAnalysisRule {

	private static final ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression,true);
	private static final ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true);
	
	/**
	 * Holds &, | and ^ together with &=, |= and ^=. Shifts and all other operators go unreported.
	 */
	private static final int[] assignmentOperators = new int[] {
			IASTBinaryExpression.op_binaryAndAssign,
			IASTBinaryExpression.op_binaryOrAssign,
			IASTBinaryExpression.op_binaryAnd,
			IASTBinaryExpression.op_binaryXorAssign,
			IASTBinaryExpression.op_binaryOr,
			IASTBinaryExpression.op_binaryXor
	};
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		IASTTranslationUnit tu = resource.getResourceCompUnit();
		//Get all nested binary statements, check operator
		//If operator is &, |, ^ (or their assignment forms) and either operand is signed, report it
		List<IASTNode> list = resource.getTypedNodeList(tu, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binaryStatFilter);
		List<IBinding> signedVariables = getSignedVariables(resource);
		for(IASTNode n : list) {
			IASTBinaryExpression binExp = (IASTBinaryExpression)n;
			IASTExpression operand1 = binExp.getOperand1();
			IASTExpression operand2 = binExp.getOperand2();
			if(isBinaryOperator(binExp.getOperator())) {
				// This skip applies only after the operator matches. In x & a | b the outer | has
				// the binary x & a as its left operand and is skipped, while x & a is checked on
				// its own.
				if((operand1 instanceof IASTBinaryExpression) || (operand2 instanceof IASTBinaryExpression)) //An operand is itself a binary expression
					continue;
				if(operandIsSigned(signedVariables, operand1) || operandIsSigned(signedVariables, operand2)) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), binExp);
				}
			}
		}
	}

	private boolean operandIsSigned(List<IBinding> signedVariables,
			IASTExpression operand) {
		IASTExpression exp = operand;
		// Example: in x & -1 the right operand is op_minus and counts as signed. In x & (-y) the
		// op_bracketedPrimary wrapper is removed once before the minus test. Any other unary form
		// falls through to the binding lookup.
		if(operand instanceof IASTUnaryExpression) { //Check for a negated operand, possibly in parentheses
			int operator = ((IASTUnaryExpression)operand).getOperator();
			if(operator == IASTUnaryExpression.op_bracketedPrimary) {
				exp = ((IASTUnaryExpression)exp).getOperand();
			}
			if(exp instanceof IASTUnaryExpression) {
				operator = ((IASTUnaryExpression)exp).getOperator();
				if(operator == IASTUnaryExpression.op_minus) {
					return true;
				}
			}
		}
		// A null binding is never treated as signed.
		IBinding expBinding = RulesHelper.getBindingFromExpression(operand);
		if(expBinding != null && signedVariables.contains(expBinding))
			return true;
		return false;
	}

	private List<IBinding> getSignedVariables( CodeReviewResource resource) {

		List<IBinding> variables = new ArrayList<IBinding>(10);
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		// Only declarations with a simple specifier such as int or char are considered.
		// Declarations whose type is a struct or a typedef name use other specifier kinds and are
		// skipped.
		ASTHelper.satisfy(list, simpleDecFilter);
		for(IASTNode n : list) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)n;
			IASTDeclSpecifier declSpecifier = sDec.getDeclSpecifier();
			if(declSpecifier instanceof IASTSimpleDeclSpecifier) {
				// Lacking the unsigned flag is enough, so char, float and plain int all end up in
				// the list. Every declarator in the declaration is added, for example both a and b
				// in int a, b;.
				if(!((IASTSimpleDeclSpecifier)declSpecifier).isUnsigned()) { //If not unsigned, it is signed
					IASTDeclarator[] declarators = sDec.getDeclarators();
					for(int iCtr=0; iCtr< declarators.length; iCtr++) {
						variables.add(declarators[iCtr].getName().resolveBinding());
					}
				}
			}
		}
		return variables;
	}

	private boolean isBinaryOperator(int operator) {
		// Returns true on the first match among the six operators.
		for(int iCtr = 0; iCtr < assignmentOperators.length; iCtr++) {
			if(assignmentOperators[iCtr] == operator)
				return true;
		}
		return false;
	}
}
