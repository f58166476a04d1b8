package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.IdExpressionNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;

/**
 * Reports built-in type parameters taken by reference that the function body never modifies, since
 * passing them by value would do.
 */
public class RuleArgumentPassBuiltInByValue extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);
	private static ASTNodeTypeRuleFilter fDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	// binary operator codes of the assignment operators (=, +=, -=, ...)
	private static final int[] assignmentOperators = {IASTBinaryExpression.op_assign, IASTBinaryExpression.op_binaryAndAssign, IASTBinaryExpression.op_binaryOrAssign, IASTBinaryExpression.op_binaryXorAssign, IASTBinaryExpression.op_divideAssign, IASTBinaryExpression.op_minusAssign, IASTBinaryExpression.op_moduloAssign, IASTBinaryExpression.op_multiplyAssign, IASTBinaryExpression.op_plusAssign, IASTBinaryExpression.op_shiftLeftAssign, IASTBinaryExpression.op_shiftRightAssign};
	// unary operator codes of the increment and decrement operators
	private static final int[] unaryOperators = {IASTUnaryExpression.op_postFixDecr, IASTUnaryExpression.op_postFixIncr, IASTUnaryExpression.op_prefixDecr, IASTUnaryExpression.op_prefixIncr};

	@SuppressWarnings("unchecked")
	@Override
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		// only resources of type 0 are analyzed
		if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			// Only resources of type 0 are checked; all others produce no results.
			List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(list, fDefFilter);
			Iterator<IASTNode> it = list.iterator();
			// iterate over all the declarators in the functions
			while(it.hasNext()) {
				IASTFunctionDefinition fDef = (IASTFunctionDefinition) it.next();
				IASTFunctionDeclarator funcDec = fDef.getDeclarator();
				List<IASTNode> declist = resource.getTypedNodeList(funcDec, CodeReviewVisitor.TYPE_IASTDeclarator);
				Iterator<IASTNode> it2 = declist.iterator();
				while(it2.hasNext()) {
					IASTDeclarator dec = (IASTDeclarator)it2.next();
					IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
					// Exactly one pointer operator that is a reference is required, so int&, but
					// not int*& or int*, is reported.
					IASTPointerOperator[] pointerOperators = dec.getPointerOperators();
					// check if the declarator has a simple decl specifier such as int, char, bool etc
					if(spec instanceof IASTSimpleDeclSpecifier) {
						// check if the pointer operation is a reference by using a ICPPASTReferenceOperator
						if(pointerOperators.length == 1 && pointerOperators[0] instanceof ICPPASTReferenceOperator) {
							// check if the variable declared as a parameter is modified in the function
							if(!variableModified(resource, dec.getName())) {
								resource.generateResultsForASTNode(this, history.getHistoryId(), dec);
							}
						}
					}
				}
			}
		}
	}
	
	/* checks if the given name identifier is modified anywhere in the current function definition
	 * */
	@SuppressWarnings("unchecked")
	private boolean variableModified(CodeReviewResource resource, IASTName name) {
		IASTFunctionDefinition fDef = RulesHelper.getParentFunctionDefinition(name);
		if(fDef != null) {
			List<IASTNode> list = resource.getTypedNodeList(fDef.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
			// Narrowing by raw text first keeps the binding comparison cheap; a name spelled the
			// same but bound elsewhere can still pass this step.
			IRuleFilter[] idExpNameFilter = { idExpFilter, new IdExpressionNameRuleFilter(name.getRawSignature(), true)};
			ASTHelper.satisfy(list, idExpNameFilter);
			Iterator<IASTNode> it = list.iterator();
			while(it.hasNext()) {
				IASTIdExpression ide = (IASTIdExpression) it.next();
				// The first modifying use is enough; later uses are not examined.
				if(idExpressionIsModified(resource, ide)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/* Checks if the idExpression is modified by a containing expression, e.g. unary or binary
	 * (i.e. whether it is the operand of ++, --, prefix ++/--, or the left side of +=, = etc.)
	 * e.g. i++, --i, ++k, i = 1
	 * */
	@SuppressWarnings("unchecked")
	private boolean idExpressionIsModified(CodeReviewResource resource, IASTIdExpression idToCheckFor) {
		IASTNode parent = idToCheckFor.getParent();
		// The walk stops at the enclosing function definition, so a modifying operator anywhere
		// between the use and the function counts.
		while(!(parent instanceof IASTFunctionDefinition)) {
			if(parent instanceof IASTUnaryExpression && isModifyingUnaryExpression((IASTUnaryExpression)parent)) {
				return true;
			}
			if(parent instanceof IASTBinaryExpression){
				// Without a binding the name cannot be matched, so binary parents never count as
				// modifying it.
				IBinding binding = idToCheckFor.getName().resolveBinding();
				// check if it is the left side of a a assignment expression
				List<IASTNode> list = resource.getTypedNodeList(((IASTBinaryExpression)parent).getOperand1(), CodeReviewVisitor.TYPE_IASTExpression);
				ASTHelper.satisfy(list, idExpFilter);
				Iterator<IASTNode> it = list.iterator();
				while(it.hasNext()) {
					IASTIdExpression currentId = (IASTIdExpression) it.next(); 
					// The parameter must appear in the left operand of an assignment operator, so
					// i = 1 and a[i] += 2 both count as modifying i.
					if(binding != null && binaryOperatorIsAssignment((IASTBinaryExpression)parent) && binding.equals(currentId.getName().resolveBinding())) {
						return true;
					}
				}
			}
			// Outer expressions are also checked, so in (i = 1) + 2 the assignment is still found.
			parent = parent.getParent();
		}
		return false;
	}
	/* tests if the given unary expression is an increment or decrement
	 * */
	private boolean isModifyingUnaryExpression(IASTUnaryExpression unary) {
		int operator = unary.getOperator();
		 // A plain linear scan is enough, since the operator table has only four entries.
		 for(int iCtr=0; iCtr<unaryOperators.length; iCtr++) {
			 if(unaryOperators[iCtr] == operator) {
				 return true;
			 }
		 }
		 return false;
	}
	/* tests if this binary operator is an assignment operator
	 * */
	private boolean binaryOperatorIsAssignment(IASTBinaryExpression bin) {
		int operator = bin.getOperator();
		for(int iCtr=0; iCtr<assignmentOperators.length; iCtr++) {
			if(assignmentOperators[iCtr] == operator) {
				return true;
			}
		}
		return false;
	}
}
