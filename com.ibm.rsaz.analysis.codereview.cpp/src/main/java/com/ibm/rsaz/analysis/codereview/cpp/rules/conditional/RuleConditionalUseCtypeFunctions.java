package com.ibm.rsaz.analysis.codereview.cpp.rules.conditional;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;

/**
 * Flags if, for, while or do conditions that compare a char variable or char array element to a
 * literal with <, <=, > or >=. Switch statements are not included.
 */
public class RuleConditionalUseCtypeFunctions extends AbstractAnalysisRule {

	// node types of the if/for/while/do statements
	private static int[] loopTypes = new int[] {
		IASTNodeTypes.IASTIfStatement,
		IASTNodeTypes.IASTForStatement,
		IASTNodeTypes.IASTWhileStatement, 
		IASTNodeTypes.IASTDoStatement
		};

	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes, true);
	private static ASTNodeTypeRuleFilter binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);
	/**
	 * Equality operators are left out, so c == 'a' is never reported; only ordering comparisons
	 * such as c >= 'a' are.
	 */
	private static final int[] comparisonOperators = new int[] {IASTBinaryExpression.op_lessThan, IASTBinaryExpression.op_lessEqual, 
		IASTBinaryExpression.op_greaterThan, IASTBinaryExpression.op_greaterEqual};


	@Override
	public void analyze(AnalysisHistory history) {
		//Get the 'resource' for the current analysis
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");		

		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, loopTypeRuleFilter);

		//check each for/if/while/do for a condition that compares a character variable to a literal
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			IASTExpression condition = null;
			Object obj = it.next();
			if (obj instanceof IASTIfStatement){
				condition = ((IASTIfStatement)obj).getConditionExpression();
			}else if(obj instanceof IASTForStatement) {
				condition =  ((IASTForStatement)obj).getConditionExpression();
			}else if(obj instanceof IASTWhileStatement) {
				condition = ((IASTWhileStatement)obj).getCondition();
			}else if(obj instanceof IASTDoStatement) {
				condition = ((IASTDoStatement)obj).getCondition();
			}
			if(condition!=null){ 
				// One report is made per condition, not per comparison, so a condition holding
				// several char comparisons produces a single result.
				boolean containsASCIIVariable = checkBinaryExpressions(resource, condition);
				if(containsASCIIVariable) {
					//There must be a character variable compared to a literal within the condition
					resource.generateResultsForASTNode(this, history.getHistoryId(), condition);
				}
			}
		}
	}

	/**
	 * Checks any binary expressions involving comparisons contained within a condition expression. Further isolates
	 * comparisons between variables and literals; any such comparison on a char operand decides the result.
	 */
	private boolean checkBinaryExpressions(CodeReviewResource resource, IASTExpression condition) {
		// The binary expressions come from the typed-node list and are visited in that list's
		// order.
		List<IASTNode> list = resource.getTypedNodeList(condition, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binaryStatFilter);
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			IASTBinaryExpression binExp = (IASTBinaryExpression)it.next();
			IASTExpression lhs = binExp.getOperand1();
			IASTExpression rhs = binExp.getOperand2();			
			// A comparison with a literal on either side returns at once only when its operand is
			// a char; otherwise later comparisons are still checked. In x > 0 && c < 'z', the
			// result is true when c is a char.
			if(operatorIsComparison(binExp.getOperator())){
				// When both sides are literals, the right-hand literal wins and the left literal
				// is tested, which yields false.
				if(rhs instanceof IASTLiteralExpression){
					if(operandIsCharacter(resource, lhs)){
						return true;
					}
				}else if (lhs instanceof IASTLiteralExpression){
					if(operandIsCharacter(resource, rhs)){
						return true;
					}
				}
			}
		}	
		return false;
	}

	/**
	 * Checks to see if the variable represented by an id or array subscript expression is a character type
	 * @return true if the operand is an variable of character type
	 */
	private boolean operandIsCharacter(CodeReviewResource resource, IASTExpression operand) {
		IASTDeclSpecifier declSpecifier = null;
		IASTExpression operandExp = operand;
		// For buf[i], the declaration of buf is looked up, so the element is treated as char when
		// the array's declared element type is char.
		if(operand instanceof IASTArraySubscriptExpression){
			operandExp = ((IASTArraySubscriptExpression)operand).getArrayExpression();
		}
		// Member accesses, calls and casts are never IASTIdExpression, so no declaration is found
		// and the result is false.
		if(operandExp instanceof IASTIdExpression) {
			IASTDeclarator varDec = RulesHelper.getDeclaratorOfVariable(resource, ((IASTIdExpression)operandExp).getName(), false);
			declSpecifier = RulesHelper.getDeclSpecifierOfParentDeclaration(varDec);
		}
		// A null or non-simple specifier, such as a typedef name or a class type, is not treated
		// as char.
		if(declSpecifier instanceof IASTSimpleDeclSpecifier){
			if(((IASTSimpleDeclSpecifier)declSpecifier).getType()==IASTSimpleDeclSpecifier.t_char){
				return true;
			}else {
				return false; //is a simple type but not char
			}
		}
		return false;
	}

	/**
	 * Checks an operator for any comparison operator
	 */
	private boolean operatorIsComparison(int operator) {
		for(int iCtr = 0; iCtr<comparisonOperators.length; iCtr++){
			if(comparisonOperators[iCtr]==operator){
				return true;
			}
		}
		return false;
	}



}
