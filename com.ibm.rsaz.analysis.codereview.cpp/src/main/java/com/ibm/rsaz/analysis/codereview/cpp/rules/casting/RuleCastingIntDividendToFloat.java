/*
 * Reports integer divisions whose result is stored in a float or double variable, where C integer
 * division has already dropped the fraction. analyze keeps only binary expressions. For each one
 * that uses the divide operator, it asks assignedToFloatType about the enclosing assignment or
 * initializer and operandIsInteger about both sides, and all three checks must hold. The helpers
 * look only at declared simple type specifiers, so only int variables, integer literals and int
 * arrays count as integer operands.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;

/**
 * Finds places where a non-floating point division sign is used where the intended result is floating point type. <p>
 * An example:
 * <pre>
 * double  result_double  = int1 / int2;  //bad
 * double  result_double  = 3 / 2;  //bad
 * </pre>
 * 
 * @see {@link AbstractAnalysisRule}<br>
 *
 */

public class RuleCastingIntDividendToFloat extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter binExpFilter;
	
	static {
		//Binary expressions
		binExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);
	}
	
	
	@Override
	public void analyze(AnalysisHistory history) {
		final CodeReviewResource resource = (CodeReviewResource)this.getProvider()
					.getProperty(history.getHistoryId(), "codereview.cpp.resource");

		//22: expression nodes
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binExpFilter); 
		
		for (IASTNode node : list) {	
			IASTBinaryExpression binExp = (IASTBinaryExpression) node;		
			IASTExpression operand1 = binExp.getOperand1();	
			IASTExpression operand2 = binExp.getOperand2();	
			int operator = binExp.getOperator();
			
			// The operator test comes first and && short-circuits, so the declaration lookups run
			// only for divisions. Example: in double r = a / 2; with int a, all three checks pass
			// and the division node, not the whole declaration, is reported.
			if(IASTBinaryExpression.op_divide == operator && assignedToFloatType(resource, binExp) 
					&& operandIsInteger(resource, operand1)  && operandIsInteger(resource, operand2) ){
				resource.generateResultsForASTNode(this, history.getHistoryId(), binExp);
			}
		}	
	}
	
	
	
	
	private boolean operandIsInteger(CodeReviewResource resource, IASTExpression operandInput){
		IASTExpression operand = operandInput;
		
		//could be a numeric constant
		if(operand instanceof IASTLiteralExpression){	
			// Literals are decided here without any declaration lookup. The literal 3 is an
			// integer constant and returns true, while 3.0 or a character literal returns false.
			if(((IASTLiteralExpression)operand).getKind() == IASTLiteralExpression.lk_integer_constant){
				return true;
			}else{
				return false;
			}
		}
		
		//Could be a variable array  of integers
		if(operand instanceof IASTArraySubscriptExpression){
			// For arr[i] the type comes from the array's own declaration, so int arr[10] makes
			// arr[i] count as an integer.
			operand = ((IASTArraySubscriptExpression)operand).getArrayExpression();
		}
		
		IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, operand, false);
		IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
		if(spec != null && spec instanceof IASTSimpleDeclSpecifier){
			// Only t_int passes. char, float, double or a specifier that is not simple all lead to
			// false.
			if( ((IASTSimpleDeclSpecifier)spec).getType() == IASTSimpleDeclSpecifier.t_int){
				return true;
			}else{
				return false;
			}
		}
		
		return false;
	}
	
	
	
	
	
	private boolean assignedToFloatType(CodeReviewResource resource, IASTBinaryExpression binExp){
	
		IASTNode parent = binExp.getParent();
		// Any binary parent is used, and its left operand is taken as the target. For r = a / b
		// the parent is the assignment and r's declared type decides.
		if(parent instanceof IASTBinaryExpression){
			IASTExpression operand1 = ((IASTBinaryExpression)parent).getOperand1();		
			IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, operand1, false);
			IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
			if(spec != null && spec instanceof IASTSimpleDeclSpecifier){
				if( ((IASTSimpleDeclSpecifier)spec).getType() == IASTSimpleDeclSpecifier.t_float || 
						((IASTSimpleDeclSpecifier)spec).getType() == IASTSimpleDeclSpecifier.t_double ){
					return true;
				}else{
					return false;
				}
			}
		}else if(parent instanceof IASTEqualsInitializer){
			IASTEqualsInitializer initExp = (IASTEqualsInitializer)parent;
			IASTNode parent2 = initExp.getParent();
			// For double r = 3 / 2; the division's parent is the initializer, whose parent is the
			// declarator of r. The declaration specifier double then makes this true.
			if(parent2 instanceof IASTDeclarator){
				IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration((IASTDeclarator)parent2);
				if(spec != null && spec instanceof IASTSimpleDeclSpecifier){
					if( ((IASTSimpleDeclSpecifier)spec).getType() == IASTSimpleDeclSpecifier.t_float || 
							((IASTSimpleDeclSpecifier)spec).getType() == IASTSimpleDeclSpecifier.t_double ){
						return true;
					}else{
						return false;
					}
				}
			}
		}
		
		return false;
	}
}
