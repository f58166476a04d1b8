package com.ibm.rsaz.analysis.codereview.cpp.rules.pointers;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Verifies if there are free function calls that pass something other than a pointer
 *
 */
public class RulePointersFreeFunction extends AbstractAnalysisRule {

    private static final String FUNCTION_CALL_NAME = "free"; //$NON-NLS-1$
    /**
     * Index of the argument checked, zero based: free takes the pointer as its first and only
     * argument.
     */
    private static final int PARAMETER_TO_VERIFY = 0;

    /**
     * The filters we use to get down to the nodes which are free function calls
     */
    private static IRuleFilter[] fncCalls = new IRuleFilter[]
                  { new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true),
                    new FunctionCallNameRuleFilter(FUNCTION_CALL_NAME, true) };

    
    /**
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) 
    {
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$

        List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
        
        // Now sift through the ast tree and find all function calls to free (we cannot rely on the signature only) 
        ASTHelper.satisfy( list, fncCalls );

        Iterator<IASTNode> it = list.iterator();
        while(it.hasNext())
        {
            // The cast holds because the filters above leave only function call expressions named
            // free in the list.
            IASTFunctionCallExpression fcall = (IASTFunctionCallExpression)it.next();
            IASTExpression parmExp = RulesHelper.getParameterExpression(fcall);
            // Several arguments arrive as an expression list, and the one at PARAMETER_TO_VERIFY
            // is taken from it. A single argument arrives as a plain expression and goes to the
            // else branch.
            if (parmExp instanceof IASTExpressionList)
            {
                IASTExpression[] exprlist = ((IASTExpressionList)parmExp).getExpressions();
                // A call with fewer arguments than PARAMETER_TO_VERIFY + 1 is never removed, so it
                // is reported.
                if (exprlist.length > PARAMETER_TO_VERIFY)
                {
                    if (RulesHelper.variableIsPointer(resource, exprlist[PARAMETER_TO_VERIFY], false, true))
                    {
                        // Calls whose argument is a pointer are removed, so the list left over
                        // holds only the calls to report.
                        it.remove();
                    }
                }
            } else 
            {
                //Unexpected, should be an assignment or an address of op
                if (RulesHelper.variableIsPointer(resource, parmExp, false, true))
                {
                    it.remove();
                }
            }
        }
        
        // Now call this function to create the results
        resource.generateResultsForASTNodes( this, history.getHistoryId(), list );
    }
}
