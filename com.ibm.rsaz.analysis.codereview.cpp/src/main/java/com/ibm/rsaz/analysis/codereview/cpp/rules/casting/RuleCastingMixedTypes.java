/*
 * Reports binary expressions whose two operands are variables declared with different simple types
 * or with different long or short modifiers. analyze gathers every binary expression in the unit
 * and drops those with a nested binary or cast operand. It passes the rest to
 * operandTypesAreDifferent, which resolves each operand to its declaration and compares the simple
 * specifiers. The operator is never read, so assignments and comparisons are checked the same way
 * as arithmetic.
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

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;

/**
 * Root statements using mixed and different types as operands for arithmetic operations. <p>
 * An example:<br>
 * 
 * <pre>
 * char * charValue; 
 * int weighing = charValue * weight_usage; //bad
 * </pre>
 * 
 * @see {@link AbstractAnalysisRule}<br>
 *
 */
public class RuleCastingMixedTypes extends AbstractAnalysisRule {
	
	private static ASTNodeTypeRuleFilter binaryStatFilter;

	static{
		//Binary expressions
		binaryStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBinaryExpression, true);
	}
	
	
	@Override
	public void analyze(AnalysisHistory history) {
	
		final CodeReviewResource resource = (CodeReviewResource)this.getProvider()
				.getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		//22: expression nodes
		final List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, binaryStatFilter); 
		
		for (IASTNode node : list) {		
			IASTBinaryExpression binExp = (IASTBinaryExpression) node;	
			IASTExpression operand1 = binExp.getOperand1();	
			IASTExpression operand2 = binExp.getOperand2();	
			
			//Ignore subexpressions and casts
			if(operand1 instanceof IASTBinaryExpression 
					|| operand2 instanceof IASTBinaryExpression 
						|| operand1 instanceof IASTCastExpression 
							|| operand2 instanceof IASTCastExpression){
				continue;
			}
			
			if(operandTypesAreDifferent(resource, operand1, operand2)){
				resource.generateResultsForASTNode(this, history.getHistoryId(), binExp);
			}
		}	
	}
	
	
	
	private boolean operandTypesAreDifferent(CodeReviewResource resource, IASTExpression operand1, IASTExpression operand2){
		
			IASTDeclarator dec1 = RulesHelper.getDeclaratorOfVariable(resource, operand1, false);
			IASTDeclarator dec2 = RulesHelper.getDeclaratorOfVariable(resource, operand2, false);
			IASTDeclSpecifier spec1 = RulesHelper.getDeclSpecifierOfParentDeclaration(dec1);
			IASTDeclSpecifier spec2 = RulesHelper.getDeclSpecifierOfParentDeclaration(dec2);
	
			// Both sides must resolve to simple specifiers. If either is null or a named, typedef
			// or class type, the pair is not reported. For float f; int i; f * i the types t_float
			// and t_int differ and the expression is reported.
			if(spec1 instanceof IASTSimpleDeclSpecifier && spec2 instanceof IASTSimpleDeclSpecifier){	
	
				if(((IASTSimpleDeclSpecifier)spec1).getType() != ((IASTSimpleDeclSpecifier)spec2).getType() || simpleDeclSpecifiersAreDifferent((IASTSimpleDeclSpecifier)spec1, (IASTSimpleDeclSpecifier)spec2) ){
					return true;
				}else{
					return false;
				}
			}
			
			return false;
	}
	
	
	private boolean simpleDeclSpecifiersAreDifferent(IASTSimpleDeclSpecifier sp1, IASTSimpleDeclSpecifier sp2){
		
		// Each pair of tests is an exclusive-or on one modifier. A long variable and a plain one
		// of the same base type differ, two longs or two plain ones do not, and the same holds for
		// short.
		if((sp1.isLong() && !sp2.isLong()) || (sp2.isLong() && !sp1.isLong()) || (sp1.isShort() && !sp2.isShort())||(sp2.isShort() && !sp1.isShort())){
			return true;
		}
		
		return false;
	}
}
