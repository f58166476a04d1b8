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
 * Verifies if there are scanf function calls that pass other than a pointer as the second argument
 *
 */
public class RulePointersScanfFunction extends AbstractAnalysisRule {

    private static final String FUNCTION_CALL_NAME = "scanf"; //$NON-NLS-1$
    /**
     * Zero based: index 1 is the first argument after the format string, so scanf("%d", &x) checks
     * &x.
     */
    private static final int PARAMETER_TO_VERIFY = 1;
    
    /**
     * The filters we use to get down to the nodes which are scanf function calls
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
        
        // Now sift through the ast tree and find all function calls to scanf (we cannot rely on the signature only) 
        ASTHelper.satisfy( list, fncCalls );

        Iterator<IASTNode> it = list.iterator();
        while(it.hasNext())
        {
            // The cast holds because the filters leave only function call expressions named scanf.
            IASTFunctionCallExpression fcall = (IASTFunctionCallExpression)it.next();
            IASTExpression parmExp = RulesHelper.getParameterExpression(fcall);
            // A call with just a format string has no expression list, so nothing is removed and
            // it stays reported. Arguments after index 1 are never checked.
            if (parmExp instanceof IASTExpressionList)
            {
                IASTExpression[] exprlist = ((IASTExpressionList)parmExp).getExpressions();
                if (exprlist.length > PARAMETER_TO_VERIFY)
                {
                    if (RulesHelper.variableIsPointer(resource, exprlist[PARAMETER_TO_VERIFY], false, true))
                    {
                        // Calls that pass a pointer at index 1 are removed, so the remaining list
                        // holds only the calls to report.
                        it.remove();
                    }
                }
            } 
        }
        
        // Now call this function to create the results
        resource.generateResultsForASTNodes( this, history.getHistoryId(), list );
    }
}
