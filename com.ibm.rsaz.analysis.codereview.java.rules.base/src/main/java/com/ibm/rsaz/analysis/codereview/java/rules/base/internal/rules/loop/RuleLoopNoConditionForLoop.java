package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.loop;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ExpressionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 *  The following code excerpt shows an example of a for loop without a condition:
 * <pre>
 *   for (i = 0; ; i++)
 *   {
 *   }
 * </pre>
 * The for statement has no condition expression.
 * This rule will flag a loop for missing condition
 * 
 * This rule has no configuration options.
 * 
 */
public class RuleLoopNoConditionForLoop extends AbstractCodeReviewRule
{
    /**
     * Filter passed to satisfy; the null argument and true flag are meant to keep only for
     * statements that have no condition expression.
     */
    private static ExpressionRuleFilter filter = new ExpressionRuleFilter(null, true);

    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FOR_STATEMENT);
        // Narrows the list in place, so only the for statements kept by the filter are reported.
        ASTHelper.satisfy(list, filter);
        resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
    }
}
