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
import org.eclipse.cdt.core.dom.ast.IASTSwitchStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

/**
 * Reports bitwise operators (&, |, ^) used directly in the condition of an if, for, while, do or
 * switch statement.
 */
public class RuleConditionalBinaryOperator extends AbstractAnalysisRule {

	// node types of the if/for/while/do/switch statements
	private static int[] loopTypes = new int[] {
		IASTNodeTypes.IASTIfStatement,
		IASTNodeTypes.IASTForStatement,
		IASTNodeTypes.IASTWhileStatement, 
		IASTNodeTypes.IASTDoStatement,
		IASTNodeTypes.IASTSwitchStatement
		};

	/**
	 * The filter is static and shared by every run of this rule, so it must carry no per-run
	 * state.
	 */
	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes, true);
	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);
	
	@Override
	public void analyze(AnalysisHistory history) {
		//Get the 'resource' for the current analysis
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");		
		
		// Node list of kind 68 under the compilation unit, narrowed below to the loop and branch
		// types listed above.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, loopTypeRuleFilter);
		
		//check each for/if/while/do/switch condition for a bitwise operator
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			Object obj = it.next();
			IASTExpression condition = null;
			// Only one branch can match, so each statement contributes at most one condition; a
			// for without a condition leaves it null.
			if (obj instanceof IASTIfStatement){
				condition = ((IASTIfStatement)obj).getConditionExpression();
			}else if(obj instanceof IASTForStatement) {
				condition =  ((IASTForStatement)obj).getConditionExpression();
			}else if(obj instanceof IASTWhileStatement) {
				condition = ((IASTWhileStatement)obj).getCondition();
			}else if(obj instanceof IASTDoStatement) {
				condition = ((IASTDoStatement)obj).getCondition();
			}else if(obj instanceof IASTSwitchStatement) {
				condition = ((IASTSwitchStatement)obj).getControllerExpression();
				// Only a switch controller is checked as a unary expression, and it is reported on
				// its own before any binary operators inside it are checked.
				if(condition instanceof IASTUnaryExpression) { //report unary controller expressions with operator 6
					if(IASTUnaryExpression.op_tilde==((IASTUnaryExpression)condition).getOperator()) {
						resource.generateResultsForASTNode(this, history.getHistoryId(), condition);
					}
				}
			}
			// Null covers conditionless statements, such as for(;;), which have nothing to check.
			if(condition!=null){ 
				checkBinaryExpressions(history, resource, condition);
			}
		}
	}
	
	/**
	 * This method reports the binary expressions in a condition whose operator is a bitwise
	 * operator e.g. "&, | or ^" and whose operands are both not binary expressions themselves.
	 * 
	 * @param condition - The condition in the current looping construct being evaluated
 	 */
	private void checkBinaryExpressions(AnalysisHistory history, CodeReviewResource resource, IASTExpression condition) {
		// Every binary expression inside the condition is visited, including nested ones, so each
		// innermost operand pair is checked once.
		List<IASTNode> list = resource.getTypedNodeList(condition, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binaryStatFilter);
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			//If both of the lhs and rhs are not binary expressions then check the operator
			IASTBinaryExpression binExp = (IASTBinaryExpression)it.next();
			IASTExpression operand1 = binExp.getOperand1();
			IASTExpression operand2 = binExp.getOperand2();				 
			// An operator with a binary-expression operand is skipped, so in a & b | c only a & b
			// is reported and the outer | is not.
			if(!(operand1 instanceof IASTBinaryExpression) && !(operand2 instanceof IASTBinaryExpression)) {
				if(operatorIsBinaryOperator(binExp.getOperator())){
					resource.generateResultsForASTNode(this, history.getHistoryId(), binExp);
				}
			}
		}	
	}
	
	/**
	 * This method checks whether an operator is a bitwise operator (&, | or ^)
	 */
	private boolean operatorIsBinaryOperator(int operator) {
		// Logical && and || are different operator codes, so they never match here.
		if(operator==IASTBinaryExpression.op_binaryAnd || 
		 operator==IASTBinaryExpression.op_binaryOr || 
		 operator==IASTBinaryExpression.op_binaryXor){
			return true;
		}else {
			return false;
		}
	}
}
