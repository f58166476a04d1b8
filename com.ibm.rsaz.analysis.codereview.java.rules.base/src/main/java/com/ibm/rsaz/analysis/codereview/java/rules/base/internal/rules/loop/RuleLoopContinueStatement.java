package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.loop;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * This rule detects a use of a continue statement.
 * 
 * The following code excerpt shows an example of a continue statement in a
 * loop:
 * 
 * <pre>
 * for (int i = 0; i &lt; 10; i++)
 * {
 *      // do work here
 *      if (i &gt; 4) continue;
 * }
 * </pre>
 * 
 * The <code>continue</code> statement is used in the body of the for loop. This
 * rule flags the continue statements.
 * 
 * The following rule configuration options are available: None.
 */
public class RuleLoopContinueStatement extends AbstractCodeReviewRule
{
    /**
     * Reports every continue statement in the compilation unit, whether it is labelled or not and
     * whatever kind of loop holds it.
     */
    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CONTINUE_STATEMENT);

        resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
    }

}
