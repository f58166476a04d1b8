/*
 * Reports for statements that lack initializers or updaters, unless the loop condition reads an
 * Iterator. The for statements are first narrowed by a filter. For each one that remains, its
 * condition decides the outcome: a missing condition reports the whole statement. A single method
 * call or an infix expression is reported on the condition only when no call in it has a receiver
 * typed as java.util.Iterator. Any other condition form is always reported.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.loop;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ForInitializerCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ForUpdateCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 *  The following code excerpt shows an example of a for loop without initializers and updaters:
 * <pre>
 *   for (; ; )
 *   {
 *   }
 * </pre>
 * This rule flags for loops that lack initializers or updaters, unless the loop
 * condition calls a method on a java.util.Iterator.
 * 
 * This rule has no configuration options.
 * 
 */
public class RuleLoopNoInitIncrForLoop extends AbstractCodeReviewRule
{
    /**
     * The OR means a statement passes when either count filter accepts it; both filters are built
     * with a count of 0.
     */
    private static IRuleFilter[] FORFILTERS = { new LogicalOrRuleFilter(
        new ForInitializerCountRuleFilter(0, true), 
        new ForUpdateCountRuleFilter(0, true)
    ) };
    
    private static final String ITERATOR = "java.util.Iterator";


    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FOR_STATEMENT);

        // satisfy narrows list to the statements the filters accept. Its result is not stored, and
        // list is iterated next.
        ASTHelper.satisfy(list, FORFILTERS);
        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
            ForStatement fs = (ForStatement)it.next();
            Expression exp = fs.getExpression();
            // for (;;) has no condition, so the whole for statement is the reported node.
            if (exp == null)
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), fs);
                continue;
            }
            if (exp.getNodeType() == ASTNode.METHOD_INVOCATION)
            {
                /* iterator.hasNext() is a valid loop end condition */
                Expression miExp = ((MethodInvocation)exp).getExpression();
                // Example: for (; it.hasNext(); ) with it typed as an Iterator is not reported,
                // while for (; list.isEmpty(); ) is. A call with no receiver, such as hasMore(),
                // leaves miExp null and is not reported.
                if (miExp != null && !ASTHelper.instanceOf(miExp.resolveTypeBinding(), ITERATOR))
                    resource.generateResultsForASTNode(this, history.getHistoryId(), fs.getExpression());
                continue;
            }
            if (exp.getNodeType() == ASTNode.INFIX_EXPRESSION)
            {
                List<ASTNode> l = resource.getTypedNodeList(exp, ASTNode.METHOD_INVOCATION);
                int itCount = 0;
                Iterator<ASTNode> it2 = l.iterator();
                while (it2.hasNext())
                {
                    Expression miExp = ((MethodInvocation)it2.next()).getExpression();
                    if (miExp != null && ASTHelper.instanceOf(miExp.resolveTypeBinding(), ITERATOR))
                        itCount++;
                }
                // One Iterator call anywhere in the infix condition suffices. For example,
                // it.hasNext() && count < 10 gives itCount 1 and is not reported.
                if (itCount == 0)
                    resource.generateResultsForASTNode(this, history.getHistoryId(), fs.getExpression());
                continue;
            }
            // Any other condition form, such as a lone boolean name or !done, is reported.
            resource.generateResultsForASTNode(this, history.getHistoryId(), fs.getExpression());
        }
    }
}
