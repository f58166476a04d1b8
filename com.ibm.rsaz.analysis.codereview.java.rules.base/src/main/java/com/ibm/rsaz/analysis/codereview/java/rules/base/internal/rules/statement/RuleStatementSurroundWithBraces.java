package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * RuleStatementSurroundWithBraces
 * <p>If found, it generates one or more results for the following violations:<br>
 *    Braces are optional after an if, while, do or for statement if only one statement is the body.
 *    Using the braces make it less confusing and illustrates programmer's intention.<br>
 * <ul>
 * <li> @see IfStatement - generates results, one for each then/else block found without braces.</li>
 * <li> @see WhileStatement - generates result if the while block is without braces.</li>
 * <li> @see ForStatement - generates result if the for block is without braces.</li>
 * <li> @see EnhancedForStatement - generate one result if the enhanced for block is without braces.</li>
 * <li> @see DoStatement - generate one result if the do/while block is without braces.</li>
 * </ul>
 */
public class RuleStatementSurroundWithBraces extends AbstractCodeReviewRule
{
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IF_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            IfStatement ifStmt = (IfStatement)it.next();
            // Only a braced body is accepted; a then branch that is a bare semicolon or a single
            // call is reported.
            Statement stmt = ifStmt.getThenStatement();
            if ((stmt != null) && (stmt.getNodeType() != ASTNode.BLOCK))
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
            stmt = ifStmt.getElseStatement();
            // An else that is itself an if is the "else if" chain and is left alone; its own then
            // and else are checked when the outer loop reaches that inner if.
            if ((stmt != null) && (stmt.getNodeType() != ASTNode.BLOCK) && (stmt.getNodeType() != ASTNode.IF_STATEMENT))
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }

        list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.WHILE_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            WhileStatement whileStmt = (WhileStatement)it.next();
            Statement stmt = whileStmt.getBody();
            // The null checks guard a missing body; a parsed loop normally always has one, so they
            // only matter for malformed trees.
            if ((stmt != null) && (stmt.getNodeType() != ASTNode.BLOCK))
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }

        list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FOR_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            ForStatement forStmt = (ForStatement)it.next();
            Statement stmt = forStmt.getBody();
            if ((stmt != null) && (stmt.getNodeType() != ASTNode.BLOCK))
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }

        list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ENHANCED_FOR_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            EnhancedForStatement enhancedForStmt = (EnhancedForStatement)it.next();
            Statement stmt = enhancedForStmt.getBody();
            if ((stmt != null) && (stmt.getNodeType() != ASTNode.BLOCK))
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }

        // The do body is reported on the statement node, not the whole do, so the marker lands on
        // the unbraced line.
        list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.DO_STATEMENT);
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
        {
            DoStatement doStmt = (DoStatement)it.next();
            Statement stmt = doStmt.getBody();
            if ((stmt != null) && (stmt.getNodeType() != ASTNode.BLOCK))
            {
                resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
            }
        }
    }
}
