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
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;

/**
 * <p>
 * This class is responsible for checking if negation is happening in the
 * condition of if statement.
 * 
 */
public class RuleConditionalNegationIfCondition extends AbstractAnalysisRule
{
	// node type of if statements
	private static ASTNodeTypeRuleFilter ifStatements = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIfStatement, true);

	@Override
	public void analyze(AnalysisHistory history)
	{
		// Gather required data and process the rule.
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);

		// need to filter for if statements
        ASTHelper.satisfy(list, ifStatements);
        // The filter leaves only if statements, so every cast below succeeds.
        Iterator<?> it = list.iterator();

		while(it.hasNext())
		{
			IASTIfStatement ifStmt = (IASTIfStatement) it.next();
			IASTStatement elseStmt = ifStmt.getElseClause();
			// Only if statements with an else branch are reported, since only then can the
			// branches be swapped to drop the negation.
			if(elseStmt != null)
			{
				//exclude the else if constructs
				if(!(elseStmt instanceof IASTIfStatement))
				{
					// Only a negation at the top of the condition counts; "(!a && b)" is a binary
					// && and is not reported.
					IASTExpression conditionExpression = ifStmt.getConditionExpression();
					//check if the condition expression is (!x) if it is then its negation inside condition 
					if(conditionExpression instanceof IASTUnaryExpression)
					{
						// Matches "if(!x) ... else ...".
						if(((IASTUnaryExpression) conditionExpression).getOperator() == IASTUnaryExpression.op_not){
							resource.generateResultsForASTNode(this, history.getHistoryId(), ifStmt);
						}
					}
					//check if the condition expression is (x!=y) if it is then its negation inside condition 
					else if(conditionExpression instanceof IASTBinaryExpression)
					{
						// Matches "if(x != y) ... else ...".
						if(((IASTBinaryExpression) conditionExpression).getOperator() == IASTBinaryExpression.op_notequals){
							resource.generateResultsForASTNode(this, history.getHistoryId(), ifStmt);
						}
					}
				}
			}
		}
	}

}
