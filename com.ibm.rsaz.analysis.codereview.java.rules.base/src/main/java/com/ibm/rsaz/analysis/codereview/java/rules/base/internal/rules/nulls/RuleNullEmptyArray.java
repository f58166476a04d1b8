package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.nulls;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;

/**
 *  
 * In a number of instances, it is preferable to return zero length array instead of null.
 * This technique is particularly useful for methods that return collections of results. The method should return
 * the actual array (possibly zero length) instead of returning null.
 *
 * This rule detects returns of null, including null branches of conditional expressions in return statements.
 * 
 * This rule has no configuration options.
 * 
 * The following code excerpt shows an example:
 * 
 * <pre>
 * private static String [] getMessages ()
 *   {
 *    ...
 *    if (err == ERROR_FILE_IO)
 *      {
 *        // ERROR_FILE_IO is a form of NOT_FOUND
 *        return null;
 *           // should be return new String [] {};
 *      }
 *    ...
 *    return messages;
 *  }
 * </pre>
 * 
 */
public class RuleNullEmptyArray extends AbstractCodeReviewRule
{
    /**
     * Keeps only method declarations that return an array; no other methods are checked by this rule.
     */
    private static IRuleFilter[] MDFILTERS = { new ModifierRuleFilter(ASTModifier.TYPE_ARRAY, true) };

    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
    	List<ASTNode> list = resource.getTypedNodeList(
                                    resource.getResourceCompUnit(),
                                    ASTNode.METHOD_DECLARATION);
    	ASTHelper.satisfy(list, MDFILTERS);

    	Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
        	MethodDeclaration md = (MethodDeclaration)it.next();

            List<ASTNode> returnList = resource.getTypedNodeList(md, ASTNode.RETURN_STATEMENT);
            Iterator<ASTNode> it2 = returnList.iterator();
            while (it2.hasNext())
            {
                ReturnStatement rs = (ReturnStatement)it2.next();
                Expression exp = rs.getExpression();
                // Unwraps return (cond ? a : null) so that the outer conditional is found
                // directly.
                exp = ASTHelper.removeParenthesis(exp);
                // With these flags the search returns only conditionals that are not nested inside
                // another conditional; nested ones are added in the loop below.
                List<ASTNode> conditionList = 
                    resource.getTypedNodeList(exp, ASTNode.CONDITIONAL_EXPRESSION, false, true, false);
                List<ASTNode> allConditions = new ArrayList<ASTNode>(conditionList);
                Iterator<ASTNode> iterator = conditionList.iterator();
                while (iterator.hasNext())
                {
                	ASTNode node = iterator.next();
                	// Adds conditionals nested inside each top-level one so that null in any
                	// branch, however deep, is found.
                	allConditions.addAll(resource.getTypedNodeList(node, ASTNode.CONDITIONAL_EXPRESSION));
                }
                
                Iterator<ASTNode> it3 = allConditions.iterator();
                while (it3.hasNext())
                {
                    ConditionalExpression ce = (ConditionalExpression)it3.next();
                    // Finds null in each branch of the conditional without descending into nested
                    // conditionals, since those are visited as separate entries.
                    List<ASTNode> nullList =
                    	resource.getTypedNodeList(ce.getThenExpression(), ASTNode.NULL_LITERAL, false, true, false);
                    nullList.addAll(
                    	resource.getTypedNodeList(ce.getElseExpression(), ASTNode.NULL_LITERAL, false, true, false));
                    if (nullList.size() > 0)
                    	resource.generateResultsForASTNodes(this, history.getHistoryId(), nullList);
                }
                // Also reports a direct return null; with the false flag, the search is not
                // expected to reach into the conditionals already handled above.
                List<ASTNode> nullList =
                    resource.getTypedNodeList(rs, ASTNode.NULL_LITERAL, false);
               	if (nullList.size() > 0)
              		resource.generateResultsForASTNodes(this, history.getHistoryId(), nullList);
            }
    	}
    }
}
