package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;

/**
 * This rule is violated if a postfix operator is used where its value is not used.
 */
public class RuleStatementPreferPrefix extends AbstractAnalysisRule
{
    // 104 = unary expression node type
    private static ASTNodeTypeRuleFilter unaryExpr = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTUnaryExpression, true);

    @Override
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list;

		// Unlike the malloc rule, this runs whatever the resource type is.
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
        ASTHelper.satisfy(list, unaryExpr);
        
        // The iterator's remove is used so the list can be pruned while it is walked; removing
        // through the list itself would fail the iteration.
        for(Iterator <IASTNode> it = list.iterator();it.hasNext();)
        {
        	IASTUnaryExpression unaryExp  = (IASTUnaryExpression)it.next();
        	// Only postfix operators whose value is thrown away are kept, for example "i++;" or a
        	// for-loop step "i++".
        	if(!unaryExpressionIsPostfix(unaryExp) || returnValueBeingUsed(unaryExp))
        	{
        		it.remove();
        	}
        }
        
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}

    /**
     * The value counts as unused only when the parent is a bare expression statement or the
     * expression is the step of a for statement; any other parent, such as an assignment, a call
     * argument or an if, while or for condition, counts as a use.
     */
    private boolean returnValueBeingUsed(IASTNode unaryExp)
    {
    	IASTNode parent = unaryExp.getParent();
    	if(parent instanceof IASTExpressionStatement ||
    	   (parent instanceof IASTForStatement && ((IASTForStatement)parent).getIterationExpression() == unaryExp))
    	{
    		return false;
    	}
		return true;
	}

	/**
	 * True only for the postfix ++ and -- operators.
	 */
	private boolean unaryExpressionIsPostfix(IASTUnaryExpression expression)
	{
		int operator = expression.getOperator();
		if(operator != IASTUnaryExpression.op_postFixDecr &&
		   operator != IASTUnaryExpression.op_postFixIncr)
		{
			return false;
		}
		return true;
	}
}
