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

import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCastExpression;

/**
 * Finds cast away variables that are marked const. <p>
 * An example:
 * <pre>
 * const char * mystr = "abc";  //const is cast away
 * char * str = (char *)mystr; //bad
 * </pre>
 * 
 * @see {@link AbstractAnalysisRule}<br>
 *
 */

public class RuleCastingCastAwayConst extends AbstractAnalysisRule {

	//Cast expressions
	private static ASTNodeTypeRuleFilter castExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);
	
	@Override
	public void analyze(AnalysisHistory history) {

		final CodeReviewResource resource = (CodeReviewResource)this.getProvider()
				.getProperty(history.getHistoryId(), "codereview.cpp.resource");
	
		//22: expression nodes
		final List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, castExpFilter); 
		
		for (IASTNode node : list) {
			final IASTCastExpression castExp = (IASTCastExpression) node;
			int operator = castExp.getOperator();
		
			//Operator 4 (const_cast) removes constness on purpose
			if(operator != ICPPASTCastExpression.op_const_cast) {	
				if(castExpressionRemovesConstness(resource, castExp)){
					resource.generateResultsForASTNode(this, history.getHistoryId(), castExp);
				}
			}	
		}
	}
	
	
	
	/**
	 * This returns true when the operand variable was declared const and the cast's target type is
	 * not const, as in casting a const char pointer to a plain char pointer.
	 */
	private boolean castExpressionRemovesConstness(CodeReviewResource resource, IASTCastExpression castExp){
		
		IASTDeclSpecifier sDecSpecifier = null;
		IASTExpression operand = castExp.getOperand();

		// One unary layer, such as an address-of or dereference, is peeled off so that the
		// variable beneath it can be resolved.
		if(operand instanceof IASTUnaryExpression){
			operand = ((IASTUnaryExpression)operand).getOperand();
		}

		if(operand instanceof IASTIdExpression){
			IASTDeclarator varDec = RulesHelper.getDeclaratorOfVariable(resource, ((IASTIdExpression)operand).getName(), false);
			sDecSpecifier = RulesHelper.getDeclSpecifierOfParentDeclaration(varDec);
		}
				
		// The specifier stays null when the operand is not a plain variable after unwrapping, and
		// such casts are never reported.
		if(sDecSpecifier != null){
			IASTTypeId typeId = castExp.getTypeId();
			//If the original is marked const and the casted value is not marked constant -> you are casting away constness
			if(sDecSpecifier.isConst() && !typeId.getDeclSpecifier().isConst() ){		
				return true;
			}
		}

		return false;
	}
}
