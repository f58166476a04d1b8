package com.ibm.rsaz.analysis.codereview.cpp.rules.conditional;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.IfElseStatementCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.IfThenStatementCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Uses Ternary rather than if then else construction
 * <p>
 * Checks when there is  an if then else construct that can be replaced with the ternary operator   
 * 
 */
public class RuleConditionalTernary extends AbstractAnalysisRule {
	
	/**
	 * Then and else clauses must each be under 50 characters, and the whole if statement under
	 * 100.
	 */
	private static final int MAX_CHAR_COUNT = 50;
	private static ASTNodeTypeRuleFilter assignmentType = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTExpressionStatement, true);

	private static ASTNodeTypeRuleFilter returnType = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTReturnStatement, true);
	
	/**
	 * Keeps if statements whose then and else clauses each count as one statement.
	 */
	private static IRuleFilter[] IFFILTERS = new IRuleFilter[]{
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIfStatement,true),
		new IfThenStatementCountRuleFilter(1,true),
		new IfElseStatementCountRuleFilter(1,true)};


	@Override
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);


		// need to filter for if statements with one simple then clause and
		// one simple else clause
		ASTHelper.satisfy(list, IFFILTERS);

		Iterator<?> it = list.iterator();

		while (it.hasNext()) {
			IASTIfStatement ifStmt = (IASTIfStatement) it.next();
			IASTStatement thenStmt = ifStmt.getThenClause();
			IASTStatement elseStmt = ifStmt.getElseClause();
			// getRawSignature is the source text, so whitespace and comments count toward the
			// length.
			if (ifStmt.getRawSignature().length() < MAX_CHAR_COUNT*2){ 
			//if statement itself is less than 100 chars then check further
			if (thenStmt != null && thenStmt.getRawSignature().length() < MAX_CHAR_COUNT 
					&& elseStmt != null 
					&& elseStmt.getRawSignature().length() <MAX_CHAR_COUNT ){
				//exclude the else if constructs
					if(!(elseStmt instanceof IASTIfStatement)){
					
							boolean generated = false;
							//get all return statement searching through then clause
							List<IASTNode> thenReturnList = resource.getTypedNodeList(
									thenStmt, CodeReviewVisitor.TYPE_IASTStatement);
							// The return search is recursive under the clause, so a return nested
							// in a block still counts.
							ASTHelper.satisfy(thenReturnList, returnType);
							
							//get all return statement searching through else clause
							List<IASTNode> elseReturnList = resource.getTypedNodeList(
									elseStmt, CodeReviewVisitor.TYPE_IASTStatement);
							ASTHelper.satisfy(elseReturnList, returnType);
							
							// Exactly one return in each branch is enough to report, whatever the
							// returned values are.
							if(thenReturnList.size() == 1 && elseReturnList.size() == 1){
								resource.generateResultsForASTNode(this, history
										.getHistoryId(), ifStmt);
								generated = true;
							}
							// The assignment check runs only when the return check did not report,
							// so each if statement is reported at most once.
							if(!generated){
								//get all assignment construct searching through else clause
								List<IASTNode> elseAssignentList = resource.getTypedNodeList(
										elseStmt, CodeReviewVisitor.TYPE_IASTStatement);
								ASTHelper.satisfy(elseAssignentList, assignmentType);
								
								
								//get all assignment construct searching through then clause 
								List<IASTNode> thenAssignentList = resource.getTypedNodeList(
										thenStmt, CodeReviewVisitor.TYPE_IASTStatement);
								ASTHelper.satisfy(thenAssignentList, assignmentType);
								// One expression statement per branch is required before the casts
								// below, which rely on the assignment filter matching only
								// expression statements.
								if(elseAssignentList.size() == 1 && thenAssignentList.size() == 1){
									//variable in left hand side of assignment in then and else clause should be the same 
									IASTExpression expression1 = ((IASTExpressionStatement)thenAssignentList.get(0)).getExpression();
									IASTExpression expression2 = ((IASTExpressionStatement)elseAssignentList.get(0)).getExpression();
									if(expression1 instanceof IASTBinaryExpression && expression2 instanceof IASTBinaryExpression){
										IBinding thenAssignmentLeft = RulesHelper.getBindingFromExpression(((IASTBinaryExpression) expression1).getOperand1());
										IBinding elseAssignmentLeft = RulesHelper.getBindingFromExpression(((IASTBinaryExpression) expression2).getOperand1());
										// A null left-hand binding is never treated as a match,
										// even when both sides are null.
										if(thenAssignmentLeft!= null){
											if(thenAssignmentLeft.equals(elseAssignmentLeft)){
												resource.generateResultsForASTNode(this, history
														.getHistoryId(), ifStmt);
											}
										}
									}
								}
							}
				}
			}
		}
		}
	}
}
