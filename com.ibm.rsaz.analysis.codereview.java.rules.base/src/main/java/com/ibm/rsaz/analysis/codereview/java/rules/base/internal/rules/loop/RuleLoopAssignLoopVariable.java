/*
 * Reports, for each for statement in the compilation unit, any write inside the loop body to a
 * variable named in the loop condition. It first gathers the distinct variable names from the
 * condition. It then scans the body three times: plain and compound assignments, prefix ++ and --,
 * and postfix ++ and --. Each match is reported as a result on the offending node under the
 * current history id. Matching compares the text returned by getFullyQualifiedName, not the
 * bindings themselves.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.loop;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.Statement;

/**
 * The following code excerpt shows an example of an assignment containing the
 * loop variable:
 * 
 * <pre>
 * for (int i = 0; i &lt; 10; i++) {
 * System.out.println(i);
 * i += 10;
 * }
 * </pre>
 * 
 * The assignment is inside the body of a loop. The assignment is an assignment
 * on the loop variable.
 * 
 * This rule detects assignments, increments and decrements of variables used in
 * the loop condition inside the body of the loop.
 * 
 * The following rule configuration options are available: None.
 */
public class RuleLoopAssignLoopVariable extends AbstractCodeReviewRule
{
    /**
     * Compared against the text of prefix and postfix operators, so other prefix operators such as
     * ! or - are never reported.
     */
    private static final String AUTO_INCR = "++";
    private static final String AUTO_DECR = "--";

    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FOR_STATEMENT);

        Iterator<ASTNode> forIt = list.iterator();

        while (forIt.hasNext())
        {
            ForStatement forStmt = (ForStatement) forIt.next();

            // Holds the distinct variable names from this loop's condition and is rebuilt for
            // every loop, so names from one loop never match in another. Example: a condition i <
            // n whose expression nodes include the names i and n yields [i, n].
            List<String> identifierList = new ArrayList<String>(5);

            List<ASTNode> expList = ASTHelper.getExpressionList(forStmt.getExpression());
            Iterator<ASTNode> nodeIt = expList.iterator();
            while (nodeIt.hasNext())
            {
                ASTNode node = nodeIt.next();

                int nodeType = node.getNodeType();
                // Keeps only simple or qualified names that resolve to a variable. Method names,
                // type names and names whose binding is not an IVariableBinding are skipped.
                if ((nodeType != ASTNode.SIMPLE_NAME && nodeType != ASTNode.QUALIFIED_NAME)
                        || !(((Name) node).resolveBinding() instanceof IVariableBinding))
                    continue;

                String name = ((Name) node).getFullyQualifiedName();
                // The indexOf check keeps entries distinct, so a condition like i < n && i > 0
                // still stores i once.
                if (identifierList.indexOf(name) == -1)
                    identifierList.add(name);
            }

            Statement body = forStmt.getBody();

            // Only the left-hand side of each assignment is examined, so i in x = i + 1 is a read
            // and is not reported. With [i, n], both i += 10 and n = 0 are reported.
            List<ASTNode> assignList = resource.getTypedNodeList(body, ASTNode.ASSIGNMENT);
            Iterator<ASTNode> assignIt = assignList.iterator();
            while (assignIt.hasNext())
            {
                Assignment assignment = (Assignment) assignIt.next();
                int nodeType = assignment.getLeftHandSide().getNodeType();
                if ((nodeType == ASTNode.SIMPLE_NAME || nodeType == ASTNode.QUALIFIED_NAME)
                        && (((Name) assignment.getLeftHandSide()).resolveBinding() instanceof IVariableBinding))
                {
                    if (identifierList.indexOf(((Name) assignment.getLeftHandSide()).getFullyQualifiedName()) != -1)
                            resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
                }
            }

            assignList = resource.getTypedNodeList(body, ASTNode.PREFIX_EXPRESSION);
            Iterator<ASTNode> prefixIt = assignList.iterator();
            while (prefixIt.hasNext())
            {
                PrefixExpression assignment = (PrefixExpression) prefixIt.next();
                // Stripping parentheses lets ++(i) match the same way as ++i.
                Expression exp = ASTHelper.removeParenthesis(assignment.getOperand());
                // A null from removeParenthesis is skipped before the operand is cast to Name.
                if (exp == null) continue;

                int nodeType = exp.getNodeType();

                if ((nodeType == ASTNode.SIMPLE_NAME || nodeType == ASTNode.QUALIFIED_NAME)
                        && (((Name) exp).resolveBinding() instanceof IVariableBinding))
                {
                    if (identifierList.indexOf(((Name) exp).getFullyQualifiedName()) != -1)
                    {
                        String operator = assignment.getOperator().toString();

                        // Only ++ and -- count here, so -i or !flag on a condition variable only
                        // reads it and is not reported.
                        if (Collator.getInstance().equals(AUTO_INCR, operator) || Collator.getInstance().equals(AUTO_DECR, operator))
                        {
                                resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
                        }
                    }
                }
            }

            // Same steps as the prefix pass, applied to the i++ and i-- forms.
            assignList = resource.getTypedNodeList(body, ASTNode.POSTFIX_EXPRESSION);
            Iterator<ASTNode> postfixIt = assignList.iterator();
            while (postfixIt.hasNext())
            {
                PostfixExpression assignment = (PostfixExpression) postfixIt.next();
                // After the parentheses are removed, (i)++ matches like i++.
                Expression exp = ASTHelper.removeParenthesis(assignment.getOperand());
                if (exp == null) continue;

                int nodeType = exp.getNodeType();

                if ((nodeType == ASTNode.SIMPLE_NAME || nodeType == ASTNode.QUALIFIED_NAME)
                        && (((Name) exp).resolveBinding() instanceof IVariableBinding))
                {
                    if (identifierList.indexOf(((Name) exp).getFullyQualifiedName()) != -1)
                    {
                        String operator = assignment.getOperator().toString();

                        if (Collator.getInstance().equals(AUTO_INCR, operator) || Collator.getInstance().equals(AUTO_DECR, operator))
                        {
                                resource.generateResultsForASTNode(this, history.getHistoryId(), assignment);
                        }
                    }
                }
            }   
        }
    }


}
