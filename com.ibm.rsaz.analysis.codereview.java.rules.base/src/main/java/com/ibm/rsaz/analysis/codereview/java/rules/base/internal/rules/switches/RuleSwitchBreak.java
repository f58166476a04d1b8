/*
 * Reports each switch case label whose statements, up to the next label or the end of the switch
 * body, contain no break, return or throw. analyze walks each switch's flat statement list from
 * one label index to the next using getNextCase. findBreak scans the statements between two
 * indexes, and findBreakInside descends into blocks, if branches and try bodies. For a whole
 * nested list, findBreakInside calls findBreak with -1 and the list size.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.switches;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * RuleSwitchBreak
 * <p>The Switch block is used to evaluate the switch condition and branch to one of the
 * case statements within the block. In theory, there should be a 'break' statement between
 * each of the 'case' statements. This rule checks to see if the 'break' statement is missing.</p>
 */
public class RuleSwitchBreak extends AbstractCodeReviewRule
{
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SWITCH_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            SwitchStatement stmt = (SwitchStatement)it.next();
            List<?> stmtList = stmt.statements();
            int caseCtr = 0;
            // caseCtr starts at 0 because the first statement of a non-empty switch body is a case
            // label. Example: [case A, x(), case B, y()] gives nextCase 2, so index 1 is checked;
            // then caseCtr 2 and getNextCase returns 4, so index 3 is checked; then 5 >= 4 gives
            // -1 and the loop ends.
            int nextCase = getNextCase(stmtList, caseCtr);
            // A gap of exactly 1 means two adjacent labels, as in "case A: case B:", which share
            // one body and are not reported.
            while (nextCase != -1)
            {
                // between case CTR and next case
                if (((nextCase - caseCtr) > 1) && (!findBreak(stmtList, caseCtr, nextCase)))
                {
                    // report error case statement
                    resource.generateResultsForASTNode(this, history.getHistoryId(), (Statement)stmtList.get(caseCtr));
                }
                caseCtr = nextCase;
                nextCase = getNextCase(stmtList, caseCtr);
            }
        }
    }

    /**
     * Returns true when some statement strictly between the two indexes ends the case, either
     * directly or inside a nested block, if or try.
     */
    private boolean findBreak(List<?> stmtList, int caseCtr, int nextCase)
    {
        // advance from case to next break
        if ((nextCase - caseCtr) == 2)
        {
            // see if there is an empty block between case statements
            Statement theStmt = (Statement)stmtList.get(caseCtr + 1);
            // A case whose only statement is an empty block counts as ended, so "case A: {}" is
            // not reported.
            if (theStmt.getNodeType() == ASTNode.BLOCK)
            {
                Block block = (Block)theStmt;
                List<?> blockStmts = block.statements();
                if (blockStmts.size() == 0)
                {
                    return true;
                }
            }
        }
        for (int i = caseCtr + 1; i < nextCase; i++)
        {
            Statement stmt = (Statement)stmtList.get(i);
            if (findBreakInside(stmt))
            {
                return true;
            }
        }
        return false;
    }

    private boolean findBreakInside(Statement stmt)
    {
        if (stmt.getNodeType() == ASTNode.BLOCK)
        {
            Block block = (Block)stmt;
            List<?> blockStmts = block.statements();
            return findBreak(blockStmts, -1, blockStmts.size());
        }
        else if (stmt.getNodeType() == ASTNode.IF_STATEMENT)
        {
            IfStatement ifStmt = (IfStatement)stmt;
            Statement thenStatement = ifStmt.getThenStatement();
            Statement elseStmt = ifStmt.getElseStatement();
            // One branch holding a break is enough; both branches need not end the case.
            if (thenStatement != null && elseStmt != null)
            {
                return findBreakInside(thenStatement) || findBreakInside(elseStmt);
            }
            else if (thenStatement == null && elseStmt != null)
            {
                return findBreakInside(elseStmt);
            }
            else
            {
                return findBreakInside(thenStatement);
            }
        }
        else if (stmt.getNodeType() == ASTNode.TRY_STATEMENT)
        {
            TryStatement tryStmt = (TryStatement)stmt;
            Block block = tryStmt.getBody();
            List<?> blockStmts = block.statements();
            // Only the try body and the finally block are searched; catch clauses are not
            // examined.
            Block finallyBlock = tryStmt.getFinally();
            if (finallyBlock != null)
            {
                List<?> finallyBlockStmts = finallyBlock.statements();
                if (findBreak(blockStmts, -1, blockStmts.size()) || findBreak(finallyBlockStmts, -1, finallyBlockStmts.size()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return findBreak(blockStmts, -1, blockStmts.size());
            }
        }
        else if (stmt.getNodeType() == ASTNode.BREAK_STATEMENT || stmt.getNodeType() == ASTNode.RETURN_STATEMENT
            || stmt.getNodeType() == ASTNode.THROW_STATEMENT)
        {
            return true;
        }
        // Any other kind of statement, including loops, labeled statements and nested switches, is
        // not entered and counts as not ending the case.
        return false;
    }

    /**
     * Returns the index of the next label after caseCtr, stmtList.size() if no label follows, or
     * -1 when caseCtr is already at or past the last index.
     */
    private int getNextCase(List<?> stmtList, int caseCtr)
    {
        int nextCase = caseCtr + 1;
        if (nextCase >= stmtList.size())
        {
            return -1;
        }
        while ((nextCase < stmtList.size()) && (((Statement)stmtList.get(nextCase)).getNodeType() != ASTNode.SWITCH_CASE))
        {
            nextCase++;
        }
        // The loop stops either on a label or at the end of the list, so the check is repeated to
        // tell the two apart.
        if ((nextCase < stmtList.size()) && (((Statement)stmtList.get(nextCase)).getNodeType() == ASTNode.SWITCH_CASE))
        {
            return nextCase;
        }
        return stmtList.size();
    }
}
