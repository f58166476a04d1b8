/*
 * Reports each allocation call whose result is never tested for failure by an if statement in the
 * enclosing function. analyze gathers the function definitions and, within each body, the function
 * calls named in FROM_MALLOC. hasCheckForMallocFailure finds the variable that receives the call's
 * result, climbs to the enclosing function and scans its if statements. It accepts the call if one
 * condition tests that variable with ! or with an == comparison against NULL or a cast integer
 * literal. Any call with no receiving variable, or with no such test, is reported.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.memory;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Memory/MallocFailure
 * 
 */
public class RuleMemoryMallocFailure extends AbstractAnalysisRule {

	/**
	 * Compared with the source text of an identifier operand to recognise the NULL macro as
	 * written.
	 */
	private static final String NULL = "NULL"; 
	private static ASTNodeTypeRuleFilter funcDef = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ASTNodeTypeRuleFilter fCallExp = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	private static ASTNodeTypeRuleFilter ifStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIfStatement, true);
	/**
	 * Call names treated as allocations; realloc and its variant are included because they can
	 * also fail and return a null pointer.
	 */
	private static final String[] FROM_MALLOC = {"malloc", "calloc", "mlalloc", "clalloc", "realloc", "relalloc"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public void analyze(AnalysisHistory history) {
		
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
        // Get all function definitions
        List<IASTNode> funcList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        // Narrows the declarations in place to function definitions, so the cast below holds.
        ASTHelper.satisfy(funcList, funcDef);
        
        // Loop through each function definition
		for (Iterator<IASTNode> iter = funcList.iterator(); iter.hasNext(); ) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition) iter.next();
			// Get all the mallocs/calocs/etc function calls
			List<IASTNode> fCallList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
			// Both filters must pass: the node must be a function call, and its name must be one
			// of FROM_MALLOC.
			IRuleFilter[] fncCalls = new IRuleFilter[] {fCallExp, new FunctionCallNameRuleFilter(FROM_MALLOC, true)};
			ASTHelper.satisfy(fCallList, fncCalls);
			
			// Loop through malloc calls
			for (Iterator<IASTNode> iter2 = fCallList.iterator(); iter2.hasNext(); ) {
				// Each allocation call is judged on its own, so one unchecked call is reported
				// even if other calls in the same function are checked.
				IASTFunctionCallExpression fCall = (IASTFunctionCallExpression) iter2.next();
				// Check for proper error handling of malloc failures
				if (!hasCheckForMallocFailure(resource, fCall))
					resource.generateResultsForASTNode(this, history.getHistoryId(), fCall);
			}
		}
	}

	/**
	 * Returns true only when the call's result is stored in a variable and some if statement in
	 * the same function tests that variable for failure.
	 */
	private boolean hasCheckForMallocFailure(CodeReviewResource resource, IASTFunctionCallExpression fCall) {
		
		IBinding pointerAllocated = getParentVarBeingAssigned(fCall);
		// A result that is not stored, e.g. passed straight to another call, cannot be checked
		// later and counts as unchecked.
		if (pointerAllocated == null)
			return false;
		IASTFunctionDefinition function = getParentFunction(fCall);
		if (function == null)
			return false;
		// Every if statement listed under the function body is considered, with no regard to
		// whether it comes before or after the call.
		List<IASTNode> ifStatList = resource.getTypedNodeList(function.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(ifStatList, ifStatFilter);
		// Loop through all the if statements in the function
		for (Iterator<IASTNode> iter = ifStatList.iterator(); iter.hasNext(); ) {
			IASTIfStatement ifStatement = (IASTIfStatement) iter.next();
			IASTExpression conditionExpression = ifStatement.getConditionExpression();
			if (conditionExpression instanceof IASTUnaryExpression) {
				IASTExpression operand = ((IASTUnaryExpression)conditionExpression).getOperand();
				// Matches a condition of the form if (!p), where p is the allocated variable.
				if (((IASTUnaryExpression)conditionExpression).getOperator() == IASTUnaryExpression.op_not
						&& pointerAllocated.equals(RulesHelper.getBindingFromExpression(operand))) {
					// Check if the if statement is checking for the failure of the malloc
					return true;
				}
			} else if (conditionExpression instanceof IASTBinaryExpression) {
				// Handles conditions such as if (p == NULL) or if ((char *)0 == p).
				if (binaryExpressionIsNULLcheck(pointerAllocated, (IASTBinaryExpression)conditionExpression)) {
					// Check if the if statement is checking if the pointer returned by malloc is NULL
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only == is accepted, so if (p != NULL) { ... } or if (p) do not count as checks.
	 */
	private boolean binaryExpressionIsNULLcheck(IBinding pointerAllocated, IASTBinaryExpression bin) {
		
		if (bin.getOperator() == IASTBinaryExpression.op_equals) {
			IASTExpression operand1 = bin.getOperand1();
			IASTExpression operand2 = bin.getOperand2();
			IBinding operandChecked = null;
			int nullValue = -1;
			// Form (T *)0 == p: the literal's kind is recorded so that it can be tested below.
			if (operand2 instanceof IASTIdExpression && operand1 instanceof IASTCastExpression) {
				if (((IASTCastExpression)operand1).getOperand() instanceof IASTLiteralExpression) {
					operandChecked = ((IASTIdExpression)operand2).getName().resolveBinding();
					IASTExpression expression = ((IASTCastExpression)operand1).getOperand();
					if (expression instanceof IASTLiteralExpression) {
						nullValue = ((IASTLiteralExpression)expression).getKind();
					}
				}
			} else if (operand1 instanceof IASTIdExpression && operand2 instanceof IASTCastExpression ) {
				// Mirror form p == (T *)0.
				if (((IASTCastExpression)operand2).getOperand() instanceof IASTLiteralExpression) {
					operandChecked = ((IASTIdExpression)operand1).getName().resolveBinding();
					IASTExpression expression = ((IASTCastExpression)operand2).getOperand();
					if (expression instanceof IASTLiteralExpression) {
						nullValue = ((IASTLiteralExpression)expression).getKind();
					}
				}
			}
			// operandChecked stays null when neither cast form matched, so this test fails. The
			// literal under the cast must be an integer constant: (char *)0 passes, while a cast
			// string literal does not.
			if (pointerAllocated.equals(operandChecked)
					&& nullValue == IASTLiteralExpression.lk_integer_constant) 
				return true;
			// Form NULL == p: the identifier's raw signature is the source text. It is compared
			// with NULL by the ICU Collator for the default locale.
			if (operand1 instanceof IASTIdExpression) {
				if (pointerAllocated.equals(RulesHelper.getBindingFromExpression(operand2)) 
						&& Collator.getInstance().equals(NULL, ((IASTIdExpression)operand1).getName().getRawSignature()))
					return true;
			}
			// Form p == NULL; when the right operand is an identifier, the method returns here
			// whether or not it matched.
			if (operand2 instanceof IASTIdExpression) {
				if (pointerAllocated.equals(RulesHelper.getBindingFromExpression(operand1)) 
					&& Collator.getInstance().equals(NULL, ((IASTIdExpression)operand2).getName().getRawSignature()))
					return true;
				else return false;
			}
		}
		return false;
	}
	
	/**
	 * Climbs parent links to the enclosing function definition; returns null if the call has none.
	 */
	private IASTFunctionDefinition getParentFunction(IASTFunctionCallExpression call) {
		
		IASTNode parent = call.getParent();
		while (parent != null) {
			if (parent instanceof IASTFunctionDefinition)
				return (IASTFunctionDefinition)parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Finds the variable that receives the call's result. In char *p = (char *)malloc(n); the
	 * climb reaches the declarator and returns p. In p = malloc(n); it stops at the first binary
	 * expression of any operator and returns the binding of its left operand.
	 */
	private IBinding getParentVarBeingAssigned(IASTNode call) {
		
		IASTNode parent = call.getParent();
		while (parent != null) {
			if (parent instanceof IASTDeclarator)
				return ((IASTDeclarator)parent).getName().resolveBinding();
			if (parent instanceof IASTBinaryExpression)
				break;
			parent = parent.getParent();
		}
		if (parent instanceof IASTBinaryExpression) {
			IASTExpression operand1 = ((IASTBinaryExpression)parent).getOperand1();
			return RulesHelper.getBindingFromExpression(operand1);
		}
		return null;
	}

}
