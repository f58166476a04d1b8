package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Statement;

/**
 * RuleStatementEmptyStatement
 * <p>If found, it generates one or more results for the following violations:<br>
 * <ul>
 * <li> @see IfStatement - generates one result in each of else/then block is empty.</li>
 * <li> @see WhileStatement - generates one result if the while block is empty.</li>
 * <li> @see ForStatement - generates one result if the for block is empty.</li>
 * <li> @see EnhancedForStatement - generate one result if the enhanced for block is empty.</li>
 * <li> @see DoStatement - generate one result if the do/while block is empty.</li>
 * </ul>
 */
public class RuleStatementEmptyStatement extends AbstractCodeReviewRule
{
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        // Each statement kind is scanned in its own pass, so a nested loop inside an if is checked
        // once as a loop and its enclosing if separately.
        findMatch(history, resource, resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IF_STATEMENT));
        findMatch(history, resource, resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.WHILE_STATEMENT));
        findMatch(history, resource, resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FOR_STATEMENT));
        findMatch(history, resource, resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ENHANCED_FOR_STATEMENT));
        findMatch(history, resource, resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.DO_STATEMENT));
    }

    private void findMatch(AnalysisHistory history, CodeReviewResource resource, List<ASTNode> list)
    {
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            Statement stmt = (Statement)it.next();
            boolean match = false;
            // The false flag restricts the search to direct children, so a block belonging to a
            // nested statement is not reported against this outer statement.
            List<ASTNode> blockList = resource.getTypedNodeList(stmt, ASTNode.BLOCK, false);
            for (Iterator<ASTNode> it2 = blockList.iterator(); it2.hasNext();)
            {
                Block block = (Block)it2.next();
                // An empty block is reported on its own; for an if with empty then and else, both
                // blocks are reported and match is set once.
                if ((block.statements().size() == 0))
                {
                    resource.generateResultsForASTNode(this, history.getHistoryId(), block);
                    match = true;
                }
            }
            // A lone semicolon body is checked only when no empty block was found, so one
            // statement never yields both kinds of result.
            if (!match)
            {
                // look for semi-colon
                List<ASTNode> emptyList = resource.getTypedNodeList(stmt, ASTNode.EMPTY_STATEMENT, false);
                if (emptyList.size() > 0)
                {
                    resource.generateResultsForASTNodes(this, history.getHistoryId(), emptyList);
                    match = true;
                }
            }
            // The last pass catches a block whose only statement is a semicolon, e.g. "{ ; }"; a
            // block holding one real statement has no direct empty child and passes.
            if (!match)
            {
                // The list is fetched again from the statement rather than reused; the result is
                // the same direct-child block list as before.
                blockList = resource.getTypedNodeList(stmt, ASTNode.BLOCK, false);
                for (Iterator<ASTNode> it2 = blockList.iterator(); it2.hasNext();)
                {
                    Block block = (Block)it2.next();
                    if (block.statements().size() == 1)
                    {
                        // look for semi-colon
                        List<ASTNode> emptyBlockList = resource.getTypedNodeList(block, ASTNode.EMPTY_STATEMENT, false);
                        if (emptyBlockList.size() == 1)
                        {
                            resource.generateResultsForASTNode(this, history.getHistoryId(), block);
                        }
                    }
                }
            }
        }
    }
}
