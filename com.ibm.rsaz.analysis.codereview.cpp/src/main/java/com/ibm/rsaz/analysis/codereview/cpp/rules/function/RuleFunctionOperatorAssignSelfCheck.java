/*
 * Finds function definitions whose name matches "operator=" and reports a function's name when
 * none of its if statements compares the single parameter with this. analyze resolves the
 * parameter name when there is exactly one parameter and narrows the statements under the body to
 * if statements. It removes each if whose condition is not a binary expression or, when a
 * parameter name exists, is not an accepted self-comparison. checkingAssignmentToSelf sorts the
 * two operands by kind and hands them to isAddressEqualityCheck or isObjectEqualityCheck.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionDefinitionNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTLiteralExpression;

/**
 * Rule to Check that an operator =() checks for assignment to self 
 */

public class RuleFunctionOperatorAssignSelfCheck extends AbstractAnalysisRule {
	/**
	 * Trimming "operator " and appending '=' yields "operator=" with no space.
	 */
	private static final String OPERATOR_ASSIGN = ( "operator ").trim()+'=';

	private static ASTNodeTypeRuleFilter ifStat = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIfStatement, true);
	/**
	 * Narrows the declaration list to function definitions named operator=; analyze casts each
	 * survivor to IASTFunctionDefinition.
	 */
	private static IRuleFilter[] operatorAssignFilter={
		  new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
		  new FunctionDefinitionNameRuleFilter(OPERATOR_ASSIGN,true,true)};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
			return;

		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, operatorAssignFilter);
		
		for( Iterator<IASTNode> it = list.iterator(); it.hasNext();) { 
			IASTFunctionDefinition currentFunc = (IASTFunctionDefinition)it.next();
			// Stays null unless the declarator has exactly one parameter.
			IASTName parameterName = null;
			IASTFunctionDeclarator declarator = currentFunc.getDeclarator();
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				IASTParameterDeclaration[] parameters = ((ICPPASTFunctionDeclarator) declarator).getParameters();
				if (parameters.length == 1){
					IASTDeclarator paramDeclarator = parameters[0].getDeclarator();
					parameterName = paramDeclarator.getName();
				}
			}
			
			// Statements under the body, narrowed next to if statements, are the candidate
			// self-checks.
			List<IASTNode> statList = resource.getTypedNodeList(currentFunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			ASTHelper.satisfy(statList, ifStat);
			for( Iterator<IASTNode> it2 = statList.iterator(); it2.hasNext();) {
				IASTIfStatement ifStatement = (IASTIfStatement)it2.next();
				IASTExpression condition = ifStatement.getConditionExpression();
				// Conditions that are not binary expressions, such as a plain call or a negation,
				// are always discarded by the else branch.
				if (condition instanceof ICPPASTBinaryExpression) {
					IASTExpression operand1 = ((ICPPASTBinaryExpression) condition).getOperand1();
					IASTExpression operand2 = ((ICPPASTBinaryExpression) condition).getOperand2();
					// With a null parameter name no binary condition is removed, so any if with a
					// binary condition keeps the function from being reported.
					if (parameterName != null && !checkingAssignmentToSelf(parameterName, operand1, operand2)) {
						it2.remove();
					}
				}
				else {
					it2.remove();
				}
			}

			// if list is empty then one if check is not present in function
			//if there are more than one in function we don't know which is correct one 
			if (statList.size() == 0){
				// The result is placed on the function's name rather than on a statement, since no
				// statement qualified.
				resource.generateResultsForASTNode(this, 
						history.getHistoryId(), 
						currentFunc.getDeclarator().getName());			
			}
		} 
	}
	
	/**
	 * Accepts either operand order, in the forms "&param vs this" and "*this vs param"; the
	 * comparison operator itself is not checked, so "!=" passes as well as "==".
	 */
	private boolean checkingAssignmentToSelf(IASTName parameterName, IASTExpression operand1, IASTExpression operand2){
		// Example: "&rhs == this" takes this branch with the literal as the this side, while "this
		// != &rhs" takes the next one.
		if ( operand1 instanceof IASTUnaryExpression 
				&& operand2 instanceof IASTLiteralExpression) {
			return isAddressEqualityCheck(parameterName, operand2, (IASTUnaryExpression) operand1);
		} else if ( operand2 instanceof IASTUnaryExpression 
				&& operand1 instanceof IASTLiteralExpression)  {
			return isAddressEqualityCheck(parameterName, operand1, (IASTUnaryExpression) operand2);
		} else if ( operand1 instanceof IASTUnaryExpression 
				&& operand2 instanceof IASTIdExpression )  {
			// Example: "*this == rhs" takes this branch, and "rhs == *this" the next one.
			return isObjectEqualityCheck(parameterName, (IASTIdExpression) operand2, (IASTUnaryExpression) operand1);
		} else if ( operand2 instanceof IASTUnaryExpression 
				&& operand1 instanceof IASTIdExpression )  {
			return isObjectEqualityCheck(parameterName, (IASTIdExpression) operand1, (IASTUnaryExpression) operand2);
		} else {
			// Any other pairing, such as two plain names or two literals, is not counted as a
			// self-check.
			return false;
		}
	}
	
	/**
	 * True only for "&param" against the literal this, with the parameter's binding resolved.
	 */
	private boolean isAddressEqualityCheck(IASTName parameterName, IASTExpression thisExp, IASTUnaryExpression unary){
		// Resolved on each call; an unresolved parameter binding makes the check fail even when
		// the shape matches.
		IBinding binding = parameterName.resolveBinding();
		IASTExpression operand = unary.getOperand();
		// The literal must be this, and the unary must be address-of applied to a plain name.
		if (thisExp instanceof ICPPASTLiteralExpression 
				&& ((ICPPASTLiteralExpression)thisExp).getKind() == IASTLiteralExpression.lk_this
				&& unary.getOperator() == IASTUnaryExpression.op_amper
				&& operand instanceof IASTIdExpression ){
			// Comparing bindings rather than spellings ties the name to the parameter itself.
			if ( binding != null 
					&& binding.equals( ((IASTIdExpression)operand).getName().resolveBinding() ) ) {
				return true;
			}
			else {
				return false;
			}
		} else {
			return false;
		}

	}
	
	/**
	 * Counterpart to isAddressEqualityCheck for object comparison: true only when the unary is the
	 * star operator applied to the literal this and the plain name resolves to the parameter's
	 * binding.
	 */
	private boolean isObjectEqualityCheck(IASTName parameterName, IASTIdExpression obj, IASTUnaryExpression thisUnary){
		IASTExpression operand = thisUnary.getOperand();
		IBinding binding = parameterName.resolveBinding(); 
		if (operand instanceof ICPPASTLiteralExpression 
				&& ((ICPPASTLiteralExpression) operand).getKind() == IASTLiteralExpression.lk_this
				&& thisUnary.getOperator() == IASTUnaryExpression.op_star ) {
			// An unresolved parameter binding makes this false, so the if is discarded.
			if ( binding != null && binding.equals(obj.getName().resolveBinding())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
