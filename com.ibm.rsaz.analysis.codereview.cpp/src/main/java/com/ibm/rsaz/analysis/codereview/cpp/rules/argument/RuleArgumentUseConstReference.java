/*
 * Flags C++ reference declarators in function definitions that are not declared const and whose
 * name is never changed in the function body. For each definition, analyze walks the declarators
 * under its declarator, keeps non-const ones with exactly one reference operator, and asks
 * variableModified whether the body changes them. A use counts as a change under an enclosing
 * increment or decrement, under an enclosing assignment whose left side holds the same variable,
 * or as the owner of a member access.
 */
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
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;

/**
 * In this rule we are interested in functions which takes as 
 * an argument an object of a class.  If this object is not modified
 * in the method the reference should be set to a "const" reference.
 * 
 * This rule flags references for which this is not done.
 *
 */
public class RuleArgumentUseConstReference extends AbstractAnalysisRule
{

	private static ASTNodeTypeRuleFilter idExpFilter;
	private static ASTNodeTypeRuleFilter fDefFilter;
	
	// binary assignment operator codes (plain and compound)
	private static final int[] assignmentOperators = {IASTBinaryExpression.op_assign, IASTBinaryExpression.op_binaryAndAssign, IASTBinaryExpression.op_binaryOrAssign, IASTBinaryExpression.op_binaryXorAssign, IASTBinaryExpression.op_divideAssign, IASTBinaryExpression.op_minusAssign, IASTBinaryExpression.op_moduloAssign, IASTBinaryExpression.op_multiplyAssign, IASTBinaryExpression.op_plusAssign, IASTBinaryExpression.op_shiftLeftAssign, IASTBinaryExpression.op_shiftRightAssign};
	// unary increment and decrement operator codes
	private static final int[] unaryOperators = {IASTUnaryExpression.op_postFixDecr, IASTUnaryExpression.op_postFixIncr, IASTUnaryExpression.op_prefixDecr, IASTUnaryExpression.op_prefixIncr};
														

	
	static
	{
		idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);
		fDefFilter	= new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		// References exist only in C++, so any other resource type ends the rule at once.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
		{
			return;
		}
		
		List<IASTNode> fDefList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(fDefList, fDefFilter);
		
		for(Iterator<IASTNode> fDefIt = fDefList.iterator(); fDefIt.hasNext(); )
		{
			IASTFunctionDefinition fDef = (IASTFunctionDefinition) fDefIt.next();
			IASTFunctionDeclarator funcDec = fDef.getDeclarator();
			
			// Declarators under the function declarator: the parameter declarators and the
			// function declarator itself.
			List<IASTNode> declist = resource.getTypedNodeList(funcDec, CodeReviewVisitor.TYPE_IASTDeclarator);
			
			DeclLoop: for(Iterator<IASTNode> decIt = declist.iterator(); decIt.hasNext(); )
			{
				IASTDeclarator dec = (IASTDeclarator) decIt.next();
				// The function declarator itself, and any nested one such as a function-pointer
				// parameter, is not a candidate.
				if(dec instanceof IASTFunctionDeclarator)
					continue DeclLoop;
				IASTPointerOperator[] pointerOperators = dec.getPointerOperators();
				// Only declarators like int& x qualify: non-const, with one pointer operator that
				// is a reference, so int* x, int*& x and const int& x are passed over.
				if(!declarationIsConstant(dec))
				{
					//This only applies to C++ programs
					//If there is a pointer operator, find out if it is a reference.
					if(pointerOperators.length == 1 && pointerOperators[0] instanceof ICPPASTReferenceOperator)
					{
						if(!this.variableModified(resource, dec.getName()))
						{
							resource.generateResultsForASTNode(this, history.getHistoryId(), dec);
						}
					}
				}
			}
			
		}
	}
	
	private boolean variableModified(CodeReviewResource resource, IASTName name)
	{
		// A name outside any function definition yields null and counts as unmodified.
		IASTFunctionDefinition fDef = RulesHelper.getParentFunctionDefinition(name);
		if(fDef != null)
		{
			
			List<IASTNode> ideList = resource.getTypedNodeList(fDef.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
			// Uses are matched by raw name text; the checks below compare bindings where they need
			// them.
			IRuleFilter[] idExpNameFilter = {idExpFilter, new IdExpressionNameRuleFilter(name.getRawSignature(), true)};
			
			ASTHelper.satisfy(ideList, idExpNameFilter);
			
			for(Iterator<IASTNode> it = ideList.iterator(); it.hasNext(); )
			{
				IASTIdExpression  ide = (IASTIdExpression) it.next();
				// The first use that changes or accesses a member through the variable ends the
				// search with true; no uses give false.
				if(idExpressionIsModified(resource, ide) || idExpressionCallsMethod(ide))
				{
					return true;
				}
			}
			
			return false;
		}
		else
			return false;
	}
	
	/**
	 * True when ide is the owner of a member access, as in x.size() or x.count; any member access,
	 * call or read, counts as a change.
	 */
	private boolean idExpressionCallsMethod(IASTIdExpression ide)
	{
		IASTNode parent = ide.getParent();
		if(parent instanceof IASTFieldReference)
		{
			IASTExpression fieldOwner = ((IASTFieldReference) parent).getFieldOwner();
			if(fieldOwner instanceof IASTIdExpression)
			{
				IBinding ownerBinding = ((IASTIdExpression) fieldOwner).getName().resolveBinding();
				if(ownerBinding != null && ownerBinding.equals(ide.getName().resolveBinding()))
				{
					return true;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Walks each ancestor of the use up to the enclosing function definition, which exists because
	 * the uses come from a definition's body.
	 */
	private boolean idExpressionIsModified(CodeReviewResource resource, IASTIdExpression idToCheckFor)
	{
		IASTNode parent = idToCheckFor.getParent();
		while(!(parent instanceof IASTFunctionDefinition))
		{
			// Any enclosing increment or decrement counts, so both x++ and arr[x]++ mark x as
			// modified.
			if(parent instanceof IASTUnaryExpression)
			{
				if(isModifyingUnaryExpression((IASTUnaryExpression)parent))
				{
					return true;
				}
			}
			else if(parent instanceof IASTBinaryExpression)
			{
				IBinding binding = idToCheckFor.getName().resolveBinding();
				// For x += 1 the left side is x itself, whose binding equals the use's, so it
				// counts.
				List<IASTNode> list = resource.getTypedNodeList(((IASTBinaryExpression) parent).getOperand1(), CodeReviewVisitor.TYPE_IASTExpression);
				ASTHelper.satisfy(list, idExpFilter);
				
				for(Iterator<IASTNode> it = list.iterator(); it.hasNext(); )
				{
					IASTIdExpression currentId = (IASTIdExpression) it.next();
					// In y = x + 1 the + node has x on its left but is not an assignment, and the
					// = node has only y on its left, so neither counts.
					if(binding != null && binaryOperatorIsAssignment((IASTBinaryExpression) parent) && binding.equals(currentId.getName().resolveBinding()))
					{
						return true;
					}
				}
			}
			
			parent = parent.getParent();
		}	
		return false;
		
	}
	
	/**
	 * const is read from the decl specifier of the enclosing simple or parameter declaration; any
	 * other parent, or a non-C++ specifier, is treated as not const.
	 */
	private boolean declarationIsConstant(IASTDeclarator dec)
	{
		IASTDeclSpecifier declSpecifier = null;
		IASTNode parent = dec.getParent();
		if(parent instanceof IASTSimpleDeclaration)
		{
			declSpecifier = ((IASTSimpleDeclaration) parent).getDeclSpecifier();
		}
		else if(parent instanceof IASTParameterDeclaration)
		{
			declSpecifier = ((IASTParameterDeclaration) parent).getDeclSpecifier();
		}
		
		if(declSpecifier instanceof ICPPASTDeclSpecifier)
		{
			return ((ICPPASTDeclSpecifier) declSpecifier).isConst();
		}
		else
			return false;
	}
	
	/**
	 * True only for the four increment and decrement operators; negation, address-of and
	 * dereference are not changes.
	 */
	private boolean isModifyingUnaryExpression(IASTUnaryExpression unary)
	{
		int operator = unary.getOperator();
		for(int iCtr = 0; iCtr < unaryOperators.length; iCtr++)
		{
			if(unaryOperators[iCtr] == operator)
				return true;
		}
		
		return false;
	}
	
	/**
	 * True for plain = and the ten compound assignment operators in assignmentOperators.
	 */
	private boolean binaryOperatorIsAssignment(IASTBinaryExpression bin)
	{
		int operator = bin.getOperator();
		for(int iCtr = 0; iCtr < assignmentOperators.length; iCtr++)
		{
			if(assignmentOperators[iCtr] == operator)
				return true;
		}
		
		return false;
	}
}
