package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.switches;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * RuleSwitchBranch
 * <p>The Switch block is used to evaluate the switch condition and branch to one of the
 * case statements within the block. In the case that the switch condition does not
 * match any of the case value statements, the default statement is used. This rule
 * generates a result for each switch statement that has fewer than three 'case'
 * labels, since it should be replaced with a simple statement.</p>
 */
public class RuleSwitchBranch extends AbstractCodeReviewRule
{
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SWITCH_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            SwitchStatement stmt = (SwitchStatement)it.next();
            // Only direct SWITCH_CASE children count, so cases in a nested switch are not added to
            // the outer one. The default label is also a SwitchCase, so "case 1: ... default:"
            // counts as two and is reported.
            List<ASTNode> caseList = resource.getTypedNodeList(stmt, ASTNode.SWITCH_CASE, false);
            if (caseList.size() < 3)
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }
    }
}
