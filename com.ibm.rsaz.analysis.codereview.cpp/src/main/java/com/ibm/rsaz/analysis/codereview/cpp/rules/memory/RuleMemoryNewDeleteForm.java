package com.ibm.rsaz.analysis.codereview.cpp.rules.memory;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTInitializerClause;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTDeleteExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;

/**
 * R. New and Delete Form
 * 
 * Implements:
 * Coding:
 * the dynamic memory allocated by "new" has to be freed by call 
 * to "delete" in the same form as it was allocated by
 * 
 */
public class RuleMemoryNewDeleteForm  extends AbstractAnalysisRule{

	/**
	 * The filter keeps function definitions; the numeric code is the node type understood by
	 * ASTNodeTypeRuleFilter.
	 */
	private static ASTNodeTypeRuleFilter funcDef = 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition,true);

	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
	
		CodeReviewResource res = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		int rsrctype = res.getResourceType();
		// Only resource type 0 is analyzed; other resources produce no results.
		if(rsrctype==0){
		
			List<IASTNode> funcList = res.getTypedNodeList(res.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(funcList, funcDef);
			
			//iterate over funcList
			Iterator<IASTNode> it = funcList.iterator();
			while(it.hasNext()){
				
				IASTFunctionDefinition currentfunc = (IASTFunctionDefinition)it.next();
				// Each function gets fresh allocation lists, so a new in one function never
				// matches a delete in another.
				List<IASTNode> statlist = res.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
				checkNewDeleteArrayMismatchForFunctionStatements(history, res, statlist);
			}//end outer while
			
		}//end if
	}//end analyze()
		
	/**
	 * Walks the statements of one function in order, recording how each name was allocated and
	 * reporting a delete whose form does not match.
	 */
	private void checkNewDeleteArrayMismatchForFunctionStatements(
			AnalysisHistory history, CodeReviewResource res, List<IASTNode> statlist) {
		// The lists depend on statement order: a delete that comes before the new of the same name
		// is not checked.
		List<IBinding> newVar = new ArrayList<IBinding>(5);
		List<IBinding> newArray = new ArrayList<IBinding>(5);
		Iterator<IASTNode> it = statlist.iterator();
		while(it.hasNext()){
			Object obj = it.next();
			if(obj instanceof IASTDeclarationStatement){
				IASTDeclaration declaration = ((IASTDeclarationStatement)obj).getDeclaration();
				if (declaration instanceof IASTSimpleDeclaration) {
					IASTDeclarator[] declarators = ((IASTSimpleDeclaration)declaration).getDeclarators();
					addBindingsOfAllocatedMemoryToLists(declarators, newVar, newArray);
				}//end if
			}//end if
			else if(obj instanceof IASTExpressionStatement){
				IASTExpression exp = ((IASTExpressionStatement)obj).getExpression();
				if(exp instanceof IASTBinaryExpression){
					IASTExpression operand2 = ((IASTBinaryExpression)exp).getOperand2();
					if(operand2 instanceof ICPPASTNewExpression){
						IASTExpression operand1 = ((IASTBinaryExpression)exp).getOperand1();
						IASTExpression[] newTypeIdArrayExpressions = ((ICPPASTNewExpression)operand2).getNewTypeIdArrayExpressions();
						// The binding may be null here and is still added; the delete branch
						// checks only non-null bindings.
						IBinding binding = getBindingFromExpression(operand1);
						// A new expression with array dimensions, such as "new int[5]", counts as
						// an array; "new int" counts as a single object.
						if (newTypeIdArrayExpressions.length > 0) {
							newArray.add(binding);
						} else {
							newVar.add(binding);
						}//end if
					}//end if
				}//end if
				else if(exp instanceof ICPPASTDeleteExpression){
					IASTExpression operand = ((ICPPASTDeleteExpression)exp).getOperand();
					IBinding binding = getBindingFromExpression(operand);
					if(binding != null){
						//if the memory was allocated as a non array memory and is deleted using an array operator. a case of error.
						if (newVar.contains(binding) && !newArray.contains(binding) && ((ICPPASTDeleteExpression)exp).isVectored()) {
							res.generateResultsForASTNode(this, history.getHistoryId(), exp);
						}//end if
						//if the memory was allocated as an array and is deleted without an array operator. a case of error.
						else if(!newVar.contains(binding) && newArray.contains(binding) && !((ICPPASTDeleteExpression)exp).isVectored()){
							res.generateResultsForASTNode(this, history.getHistoryId(), exp);
						}//end if
					}//end if
				}//end if
			}//end if
			
		}//end while
	}//end checkNewDeleteArrayMismatchForFunctionStatements()
	
	/**
	 * Adds the bindings of declarators initialized by 'new' to newArray when
	 * allocated as an array, otherwise to newVar.
	 * @param declarators the declarators to inspect
	 * @param newVar bindings of memory allocated as a single object
	 * @param newArray bindings of memory allocated as an array
	 */
	private void addBindingsOfAllocatedMemoryToLists(IASTDeclarator[] declarators,List<IBinding> newVar, List<IBinding> newArray) {
		for (int iCtr = 0; iCtr < declarators.length; iCtr++) {
			IASTInitializer initializer = declarators[iCtr].getInitializer();
			// Only declarators initialized with "= new ..." are recorded; constructor-style
			// initializers are skipped.
			if (initializer != null && initializer instanceof IASTEqualsInitializer) {
				IASTInitializerClause expression = ((IASTEqualsInitializer)initializer).getInitializerClause();
				if(expression instanceof ICPPASTNewExpression){
					IASTExpression[] newTypeIdArrayExpressions = ((ICPPASTNewExpression)expression).getNewTypeIdArrayExpressions();
					if (newTypeIdArrayExpressions.length > 0) {
						newArray.add(declarators[iCtr].getName().resolveBinding());
					} else {
						newVar.add(declarators[iCtr].getName().resolveBinding());
					}//end inner else
				}//end if
			}//end if
		}//end for
	}//end addBindingsOfAllocatedMemoryToLists()
	
	/**
	 * This method returns the IBinding of an expression based of the type
	 * of the expression. It doesnt return any bindings when the expression 
	 * type is not supported.
	 * @param operand1 the expression to inspect
	 * @return the binding, or null if the expression type is not supported
	 */
	private IBinding getBindingFromExpression(IASTExpression operand1) {
		
		IBinding binding = null;
		
		// For "p[i]" the binding of p is used, so an element expression is matched to the pointer
		// it indexes.
		if (operand1 instanceof IASTIdExpression) {
			binding = ((IASTIdExpression)operand1).getName().resolveBinding();
		} else if (operand1 instanceof IASTArraySubscriptExpression) {
			IASTExpression arrayExpression = ((IASTArraySubscriptExpression)operand1).getArrayExpression();
			if (arrayExpression instanceof IASTIdExpression) {
				binding = ((IASTIdExpression)arrayExpression).getName().resolveBinding();
			}//end if
		}//end if
		
		return binding;
	}//end getBindingFromExpression()

}//end rule
