/*
 * Reports each call to one of the functions named in FUNCTION_CALL_NAME. It gathers every
 * expression of the file, lets ASTHelper.satisfy narrow that list in place with the shared
 * filters, and hands what remains to the resource as results.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * This rule is violated if the explicit use of malloc / free (or similar function) is used.
 */
public class RuleStatementAvoidMalloc extends AbstractAnalysisRule
{
    /**
     * Each entry is a plain function name; the name filter in fncCalls receives this whole array.
     */
    private static final String[] FUNCTION_CALL_NAME = {"free","malloc","calloc","realloc","mlalloc","clalloc","relalloc"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
    // 38 = function call expression node type
    private static IRuleFilter fncCalls[] = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true) ,
                                             new FunctionCallNameRuleFilter(FUNCTION_CALL_NAME, true)};

    @Override
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list;

    	// 0 = file resource
    	if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
    	{
			list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
    		// The return value is not used: satisfy narrows the list itself, with the function
    		// call type filter and the name filter. After this call, the list holds only calls to
    		// the listed names, and this narrowed list is what gets reported.
    		ASTHelper.satisfy(list, fncCalls);
    		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
    	}
	}
}
