package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.switches;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * RuleSwitchDefaultLabel
 * <p>A default label in a switch statement is optional. If it is used then only
 * one 'default' is allowed. The presence of a default label may or may not be
 * correct. This rule reviews the default label issue and generates a result if
 * there is no default label.</p>
 */
public class RuleSwitchDefaultLabel extends AbstractCodeReviewRule
{
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SWITCH_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            SwitchStatement stmt = (SwitchStatement)it.next();
            // Direct SWITCH_CASE children only, so a default inside a nested switch does not
            // satisfy the outer one.
            List<ASTNode> caseList = resource.getTypedNodeList(stmt, ASTNode.SWITCH_CASE, false);
            boolean match = false;
            // The loop stops at the first default found; any further labels are not examined.
            for (Iterator<ASTNode> it2 = caseList.iterator(); it2.hasNext() && !match;)
            {
                SwitchCase caseStmt = (SwitchCase)it2.next();
                if (caseStmt.isDefault())
                {
                    match = true;
                }
            }
            // A switch with no labels at all has no default and is reported.
            if (!match)
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }
    }
}
