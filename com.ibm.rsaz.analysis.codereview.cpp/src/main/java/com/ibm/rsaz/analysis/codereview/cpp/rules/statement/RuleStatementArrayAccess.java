/*
 * Reports places where an array declared inside a function is read through pointer dereference, as
 * in *(arr + 1), rather than by subscript. analyze walks every function definition in the
 * translation unit. For each one, getArrayNamesInFunction gathers the bindings of the array
 * declarators within it. checkArrayAccessMethodInFunction then scans that same function's
 * identifier expressions and uses parentUnaryExpressionDereferenced to decide whether each use of
 * one of those bindings sits under a * operator. Arrays are matched by resolved binding, so each
 * function's name list has to be built before that function is scanned.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;

public class RuleStatementArrayAccess extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter arrayDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTArrayDeclarator, true);
	private static ASTNodeTypeRuleFilter fDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);
	
	private void checkArrayAccessMethodInFunction(AnalysisHistory history,CodeReviewResource resource,
				IASTFunctionDefinition fdef,List<IBinding> arrayNames) {

		//Get all nested IASTIDExpression nodes and check if they are unary Dereference
		List<IASTNode> list = resource.getTypedNodeList(fdef, CodeReviewVisitor.TYPE_IASTExpression); 
		// The cast below relies on this call narrowing the expression list to identifier
		// expressions only.
		ASTHelper.satisfy(list, idExpFilter);
		for(IASTNode n : list) {
			IASTIdExpression exp = (IASTIdExpression)n;
			// Matching is by binding, not by spelling, so a variable with the same name but a
			// different declaration does not match. Duplicate entries in arrayNames do no harm
			// because only membership is tested.
			if(arrayNames.contains(exp.getName().resolveBinding())) {
				//See if the Id is inside an Unary Dereference
				if(parentUnaryExpressionDereferenced(exp)) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), exp);
				}
			}
		}
	}
	/**
	 * Climbs from the identifier to the nearest unary or subscript ancestor. For *(arr + 1) the
	 * climb passes arr + 1 and stops at the parentheses, which CDT models as a unary
	 * op_bracketedPrimary; that node's parent is the * expression, so the step below moves there
	 * and the result is true. For arr[2] the climb stops at the subscript and returns false; for
	 * &arr the operator is not op_star, so the result is also false.
	 */
	private boolean parentUnaryExpressionDereferenced(IASTExpression exp) {
		//Assumption : Only 1-D arrays
		IASTNode parent = exp.getParent();
		while(!(parent instanceof IASTUnaryExpression) && !(parent instanceof IASTArraySubscriptExpression)) {						
			// Reaching the root without finding either kind of ancestor ends the climb with null,
			// which falls through to false.
			if(parent == null)
				break;
			parent = parent.getParent();
		}
		if((parent instanceof IASTArraySubscriptExpression)) 
			return false; //Array subscript means they are using index notation to access, not the array as a pointer
		// Only one extra level is taken, which is enough for a parenthesised group wrapped
		// directly by * to count as a dereference.
		if(parent != null && parent.getParent() instanceof IASTUnaryExpression) {
			parent = parent.getParent(); //Nested unary expressions: use the outer one
		}
		if(parent instanceof IASTUnaryExpression) {
			if(IASTUnaryExpression.op_star == ((IASTUnaryExpression)parent).getOperator()) { 
				return true;
			} else {
				return false;  //Unary but not dereference
			}
		}
		return false;
	}
	private List<IBinding> getArrayNamesInFunction(CodeReviewResource resource, IASTFunctionDefinition fdef) {
		//Get bindings of all arrays declared in the function
		List<IBinding> arrayNames = new ArrayList<IBinding>(5);
		// Declarators anywhere below the definition are collected, including those in nested
		// blocks.
		List<IASTNode> list = resource.getTypedNodeList(fdef, CodeReviewVisitor.TYPE_IASTDeclarator);
		ASTHelper.satisfy(list, arrayDecFilter);
		for(IASTNode n : list) {
			IASTArrayDeclarator dec = (IASTArrayDeclarator)n;
			arrayNames.add(dec.getName().resolveBinding());
		}
		return arrayNames;
	}
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		//Look for array accessing method within every function
		List<IASTNode> list =resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, fDefFilter);
		for(IASTNode n : list) {
			IASTFunctionDefinition fdef = (IASTFunctionDefinition)n;
			// The binding list is rebuilt for each function, so arrays found in one function are
			// only looked for inside that same function.
			List<IBinding> arrayNames = getArrayNamesInFunction(resource, fdef);
			checkArrayAccessMethodInFunction(history, resource, fdef, arrayNames);
		}
	}
}
