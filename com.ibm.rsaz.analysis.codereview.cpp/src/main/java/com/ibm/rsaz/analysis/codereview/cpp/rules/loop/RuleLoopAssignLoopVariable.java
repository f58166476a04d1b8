/*
 * Reports statements inside a for loop's body that change a variable set up in that loop's header.
 * For each for statement in the compilation unit, getInitializersFrom collects the bindings named
 * in the initializer, and then each expression statement in the body is checked. A binary
 * expression is reported when its left operand resolves to one of those bindings, and a unary
 * expression is reported when its operand does. Results are attached to the offending expression
 * through the CodeReviewResource fetched from the provider for this history id.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * B. Assignment of the Loop Variable
 * 
 * Programmers may assign a value to the Loop Variable within the Loop.
 * 
 * Implementation: Find the variables initialized in the header of a for loop
 * and report expression statements in the loop body that assign to them
 * or apply a unary operator (e.g. ++i) to them.
 */

public class RuleLoopAssignLoopVariable extends AbstractAnalysisRule{
		
	/**
	 * Static filter that narrows the statement list to for statements; the cast in analyze depends
	 * on it.
	 */
	private static ASTNodeTypeRuleFilter forLoopRuleFilter = new  ASTNodeTypeRuleFilter(IASTNodeTypes.IASTForStatement,true);
	/**
	 * Narrows a loop body's statements to expression statements, the only kind whose expression is
	 * inspected.
	 */
	private static ASTNodeTypeRuleFilter expStatRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTExpressionStatement,true);
		
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		
		CodeReviewResource res = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		List<IASTNode> list = res.getTypedNodeList(res.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, forLoopRuleFilter);
		
		// Reused for every loop and statement, but reassigned right before each test, so a binding
		// from an earlier statement never reaches a later comparison.
		IBinding id = null;
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()){
			IASTForStatement forstat = (IASTForStatement)it.next();
			
			//1. find the identifier(s) intialized in the for loop
			IASTStatement init = forstat.getInitializerStatement();
			// Bindings are matched with indexOf, which uses equals; an empty list, as for 'for
			// (;;)', means nothing in this body can be reported.
			List<IBinding> identifierList = getInitializersFrom(init);
			
			//2. find if there is an assignment for the initialized identifier found above.
			List<IASTNode> statList = res.getTypedNodeList(forstat.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			ASTHelper.satisfy(statList, expStatRuleFilter);
			Iterator<IASTNode> it2 = statList.iterator();
			while(it2.hasNext()){
				IASTExpression exp = ((IASTExpressionStatement)it2.next()).getExpression();
				// Any binary expression counts, not only '=': with the header 'i = 0, j = 5', the
				// body statement 'i += 2;' resolves operand1 to i, which is in the list, so it is
				// reported.
				if(exp instanceof IASTBinaryExpression){
					IASTExpression operand1 = ((IASTBinaryExpression)exp).getOperand1();
					if(operand1 instanceof IASTIdExpression){
						id = ((IASTIdExpression)operand1).getName().resolveBinding();
						// The null check stops an unresolved name from matching a null entry that
						// getInitializersFrom may have added.
						if(id != null && identifierList.indexOf(id)!=-1){
							res.generateResultsForASTNode(this, history.getHistoryId(), exp);
						}
					}
					
				} else if(exp instanceof IASTUnaryExpression){ 
					
					// Covers forms such as '++j;'; resolving the operand is left to RulesHelper,
					// and a null result is never reported.
					IASTExpression operand = ((IASTUnaryExpression)exp).getOperand();
					id = RulesHelper.getBindingFromExpression(operand);
					if(id != null && identifierList.indexOf(id)!=-1){
						res.generateResultsForASTNode(this, history.getHistoryId(), exp);
					}
				}
			}
		}//end outer while
		
	}//end analyze()
	
	/**
	 * This method returns the bindings of the identifiers initialized in the header of a for loop.
	 * @param init the initializer statement of the for loop
	 * @return list of bindings of the initialized identifiers
	 */
	private List<IBinding> getInitializersFrom(IASTStatement init){
		
		// Stays empty when the initializer is null or of a kind not handled below, which turns the
		// caller's checks into no-ops.
		List<IBinding> identifierList = new ArrayList<IBinding>(5);
		
		if(init instanceof IASTSimpleDeclaration || init instanceof IASTDeclarationStatement){		
			
			IASTDeclaration declaration;
			if(init instanceof IASTDeclarationStatement){
				declaration = ((IASTDeclarationStatement)init).getDeclaration();
			} else {
				declaration = (IASTDeclaration)init;
			}
			
			
			// Every declarator contributes a binding, so in 'int i = 0, j = 5' both i and j are
			// tracked.
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)declaration).getDeclarators();
			for(int iCtr =0;iCtr<declarators.length;iCtr++){
				IASTName name = declarators[iCtr].getName();
				identifierList.add(name.resolveBinding());
			}
			
			return identifierList;
			
		} else if(init instanceof IASTExpressionStatement){
			
			IASTExpression expression = ((IASTExpressionStatement)init).getExpression();
			// A comma-separated header such as 'i = 0, j = 5' arrives as an expression list; from
			// each element, an assignment contributes its left side and a bare identifier
			// contributes itself.
			if(expression instanceof IASTExpressionList){
				IASTExpression[] expressions =  ((IASTExpressionList)expression).getExpressions();
				
				for(int iCtr=0;iCtr<expressions.length;iCtr++){
					if(expressions[iCtr] instanceof IASTBinaryExpression){
						IASTExpression operand1 = ((IASTBinaryExpression)expressions[iCtr]).getOperand1();
						if(operand1 instanceof IASTIdExpression){
							IASTName name = ((IASTIdExpression)operand1).getName();
							identifierList.add(name.resolveBinding());
						}
						
					} else if(expressions[iCtr] instanceof IASTIdExpression){
							IASTName name = ((IASTIdExpression)expressions[iCtr]).getName();
							identifierList.add(name.resolveBinding());
					}
					
				}
				
			} else {
				// A single expression adds either a bare identifier or the left operand of a
				// binary expression such as 'i = 0'; anything else adds nothing.
				if(expression instanceof IASTIdExpression){
					IASTName name = ((IASTIdExpression)expression).getName();
					identifierList.add(name.resolveBinding());
					
				} else if(expression instanceof IASTBinaryExpression){
					IASTExpression operand = ((IASTBinaryExpression)expression).getOperand1();
					if(operand instanceof IASTIdExpression){
						IASTName name = ((IASTIdExpression)operand).getName();
						identifierList.add(name.resolveBinding());
					}
				}
			} 
		}//end if
		
		
		return identifierList;
	}
	
}//end Rule
