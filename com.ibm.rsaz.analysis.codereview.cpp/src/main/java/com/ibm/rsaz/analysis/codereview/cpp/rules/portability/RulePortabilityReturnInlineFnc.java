/*
 * Reports calls to inline functions made inside return expressions. analyze collects every return
 * statement in the translation unit and hands each to checkFunctionCallsInReturnStatements. That
 * method gathers the function call expressions within the returned value and reports each call
 * that functionIsInline accepts. A call is accepted only when its callee resolves to a function
 * binding marked inline.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.portability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;

public class RulePortabilityReturnInlineFnc extends AbstractAnalysisRule 
{
	private static ASTNodeTypeRuleFilter returnStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTReturnStatement, true);
	private static ASTNodeTypeRuleFilter fCallFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	
	@Override
	public void analyze(AnalysisHistory analysisHistory) 
	{
		CodeReviewResource providedCodeResource = (CodeReviewResource) getProvider().getProperty(analysisHistory.getHistoryId(), "codereview.cpp.resource");
			
		IASTTranslationUnit resourceAccessTranslationUnit = providedCodeResource.getResourceCompUnit();		
		List<IASTNode> list = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTStatement);		
		ASTHelper.satisfy(list, returnStatFilter);	
		
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext())
		{
			IASTReturnStatement returnStat = (IASTReturnStatement)it.next();
			checkFunctionCallsInReturnStatements(analysisHistory, providedCodeResource, returnStat);		
		}		
	}
	
	private void checkFunctionCallsInReturnStatements(AnalysisHistory analysisHistory, CodeReviewResource resource, IASTReturnStatement returnStat)
	{
		IASTExpression returnValue = returnStat.getReturnValue();
		// A bare return; has no value and is skipped.
		if(returnValue != null)
		{
			List<IASTNode> list = resource.getTypedNodeList(returnValue, CodeReviewVisitor.TYPE_IASTExpression);
			ASTHelper.satisfy(list, fCallFilter);
			Iterator<IASTNode> it = list.iterator();
			while(it.hasNext())
			{
				IASTFunctionCallExpression fCall = (IASTFunctionCallExpression)it.next();
				// Each matching call is reported separately, so two inline calls in one return
				// give two results.
				if(functionIsInline(fCall))				
					resource.generateResultsForASTNode(this, analysisHistory.getHistoryId(), fCall);
			}
		}
	}
	
	/**
	 * Resolves the callee from a plain name as in f(x) or a member access as in obj.f(x) or
	 * p->f(x); any other callee form, such as (*fp)(x), leaves binding null.
	 */
	private boolean functionIsInline(IASTFunctionCallExpression call)
	{
		IASTExpression exp = call.getFunctionNameExpression();
		IBinding binding = null;
		if(exp instanceof IASTFieldReference)
			binding = ((IASTFieldReference)exp).getFieldName().resolveBinding();
		else if (exp instanceof IASTIdExpression)
			binding = ((IASTIdExpression)exp).getName().resolveBinding();

		// instanceof is false for null, so unresolved callees and non-function bindings, such as a
		// variable holding a function pointer, return false.
		if(binding instanceof IFunction)
			return ((IFunction)binding).isInline();
		else return false;	
	}
}
