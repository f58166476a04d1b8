/*
 * Flags assignment operators used as a binary expression inside the condition of if, for, while
 * and do statements. analyze collects the statements of the compilation unit, narrows them with
 * loopTypeRuleFilter and pulls out each statement's condition. checkBinaryExpressions then
 * collects the binary expressions within that condition, narrows them with binaryStatFilter, and
 * reports each one whose two operands are not binary expressions and whose operator is found in
 * assignmentOperators by operatorIsAssignment. The filters and the operator table are static and
 * shared by every instance, and no state is kept between calls.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.conditional;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

/**
 * <p>
 * This rule checks for when an assignment code is occurring in a binary 
 * operation within a for statement, if statement, while statement, or a do
 * statement
 * 
 */
public class RuleConditionalAssignmentInCondition extends AbstractAnalysisRule
{

	// node types of the statements whose conditions are checked
	private static int[] loopTypes = new int[] {IASTNodeTypes.IASTIfStatement, IASTNodeTypes.IASTForStatement, IASTNodeTypes.IASTWhileStatement, IASTNodeTypes.IASTDoStatement};

	/**
	 * Built from loopTypes; analyze applies it to the statement list before the loop, so only the
	 * four conditional statement types reach the instanceof chain.
	 */
	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes, true);
	
	/**
	 * Applied in checkBinaryExpressions; the cast to IASTBinaryExpression there relies on this
	 * filter having narrowed the list.
	 */
	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);

	/**
	 * Plain and compound assignment operator codes; comparison operators such as op_equals are
	 * absent, so a condition like x == y is never reported.
	 */
	private static final int[] assignmentOperators = new int[] {
	IASTBinaryExpression.op_assign,
	IASTBinaryExpression.op_multiplyAssign,
	IASTBinaryExpression.op_divideAssign,
	IASTBinaryExpression.op_moduloAssign,
	IASTBinaryExpression.op_plusAssign,
	IASTBinaryExpression.op_minusAssign,
	IASTBinaryExpression.op_shiftLeftAssign,
	IASTBinaryExpression.op_shiftRightAssign,
	IASTBinaryExpression.op_binaryAndAssign,
	IASTBinaryExpression.op_binaryXorAssign,
	IASTBinaryExpression.op_binaryOrAssign};
	
	/**
	 * The resource is looked up from the provider under the key "codereview.cpp.resource" for this
	 * history id.
	 */
	@Override
	public void analyze(AnalysisHistory history)
	{
		// Gather required data and process the rule.
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);

		// keep only the statements that have a condition
        ASTHelper.satisfy(list, loopTypeRuleFilter);

		Iterator<IASTNode> it = list.iterator();
		
		while(it.hasNext())
		{
			// Reset on every pass so that a node matching none of the four types keeps null and is
			// skipped instead of reusing the previous statement's condition.
			IASTExpression condition = null;
			IASTNode node = it.next();
			// depending on the type of loop, get the condition expression
			// from it
			if(node instanceof IASTIfStatement){
				condition = ((IASTIfStatement) node).getConditionExpression();
			} else
			if(node instanceof IASTForStatement){
				condition = ((IASTForStatement) node).getConditionExpression();
			} else
			if(node instanceof IASTWhileStatement){
				// While and do statements expose their condition through getCondition, whereas if
				// and for use getConditionExpression.
				condition = ((IASTWhileStatement) node).getCondition();
			} else
			if(node instanceof IASTDoStatement) {
				condition = ((IASTDoStatement) node).getCondition();
			} 		
			// A null condition is skipped, so checkBinaryExpressions never receives null.
			if(condition != null)
				checkBinaryExpressions(history, resource, condition);
		}
	}

	private void checkBinaryExpressions(AnalysisHistory history,
			CodeReviewResource resource, IASTExpression condition) {
		List<IASTNode> list = resource.getTypedNodeList(condition, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binaryStatFilter);
		
		Iterator<IASTNode> it = list.iterator();
		
		while(it.hasNext())
		{
			IASTBinaryExpression binExp = (IASTBinaryExpression) it.next();
			IASTExpression operand1 = binExp.getOperand1();
			IASTExpression operand2 = binExp.getOperand2();
			// Only innermost binary expressions are checked. For if (x = a + b) the outer
			// assignment has the binary operand a + b and is skipped, while a + b is checked but
			// is not an assignment, so nothing is reported; if (x = y) is reported.
			if(!(operand1 instanceof IASTBinaryExpression || 
				operand2 instanceof IASTBinaryExpression)){
				if(operatorIsAssignment(binExp.getOperator()))
					resource.generateResultsForASTNode(this, history
							.getHistoryId(),  binExp);
			}
		}
	}
	
	
	/**
	 * Linear scan of assignmentOperators; for example op_plusAssign (+=) returns true and
	 * op_lessThan returns false.
	 */
	private boolean operatorIsAssignment(int operator)
	{
		for (int iCtr = 0; iCtr < assignmentOperators.length; iCtr++)
		{
			if (assignmentOperators[iCtr] == operator)
				return true;
		}
		return false;
	}
}
