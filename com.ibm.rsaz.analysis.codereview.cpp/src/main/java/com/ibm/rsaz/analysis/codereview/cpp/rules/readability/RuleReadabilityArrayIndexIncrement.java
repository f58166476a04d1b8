/*
 * Flags array subscripts whose index is itself a prefix or postfix increment or decrement, such as
 * a[i++] or a[--i]. analyze takes the expression nodes from the code review resource, narrows them
 * with the array subscript filter, and passes each subscript's index to operandIsModified, which
 * compares its operator with the four operators in UNARY_OPS. Only a unary expression sitting
 * directly in the subscript counts, so a[i++ + 1] has a binary index and is not reported.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;

/**
 * Readability rule:
 * Don't increment or decrement an array index inside the subscript
 */
public class RuleReadabilityArrayIndexIncrement extends AbstractAnalysisRule {
	
	private static ASTNodeTypeRuleFilter arrayFilter = 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTArraySubscriptExpression, true);
	
	/**
	 * Any other unary operator, such as negation or dereference, does not match these codes, so
	 * its subscript goes unreported.
	 */
	private static final int[] UNARY_OPS = {
		IASTUnaryExpression.op_postFixDecr,
		IASTUnaryExpression.op_postFixIncr,
		IASTUnaryExpression.op_prefixDecr,
		IASTUnaryExpression.op_prefixIncr,
	};
	
	/**
	 * Reports array subscripts whose index expression modifies its operand
	 *  
	 * @param history the analysis context
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Ask resource for all the array subscript expressions
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// The loop below casts every element to IASTArraySubscriptExpression, so it depends on
		// this filter leaving only array subscript nodes in the list.
		ASTHelper.satisfy(list, arrayFilter);
		
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTArraySubscriptExpression array = (IASTArraySubscriptExpression) it.next();
			IASTExpression subExp = array.getSubscriptExpression();
			// The instanceof test comes first, so a plain index like a[i] never reaches the cast;
			// the result is attached to the index expression rather than to the whole subscript.
			if ((subExp instanceof IASTUnaryExpression) && operandIsModified((IASTUnaryExpression) subExp))
				resource.generateResultsForASTNode(this, history.getHistoryId(), subExp);
		}
	}
	
	/**
	 * For a[--i] the operator is op_prefixDecr, which matches the third entry, so this returns
	 * true; a[-i] matches none and returns false.
	 */
	private boolean operandIsModified(IASTUnaryExpression unary) {
		int operator = unary.getOperator();
		for ( int iCtr = 0; iCtr < UNARY_OPS.length; iCtr++ )
			if ( UNARY_OPS[iCtr] == operator )
				return true;
		return false;
	}

}
