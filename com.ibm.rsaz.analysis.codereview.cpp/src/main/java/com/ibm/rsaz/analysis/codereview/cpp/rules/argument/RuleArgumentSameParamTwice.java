/*
 * Flags function calls that pass the same variable as more than one argument. Each call's
 * arguments are walked in order and mapped to the binding of the variable they name, and a binding
 * already seen in that call raises one result for the call. The params list is shared across calls
 * and emptied after each one.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * In this rule we are looking to flag code for using the same parameter twice
 * in a function call.
 * 
 *
 */
public class RuleArgumentSameParamTwice extends AbstractAnalysisRule
{
	/**
	 * These names go to the call-name filter with false, the opposite flag from the one the
	 * node-type filter gets.
	 */
	private static final String[] SUPPRESS_FOR = {"printf", "sprintf"};
	
	private static IRuleFilter[] fncCalls = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true),
		new FunctionCallNameRuleFilter(SUPPRESS_FOR, false)};

	public void analyze(AnalysisHistory history)
	{
		List<IASTNode> list;
		List<IBinding> params = new ArrayList<IBinding>(5);
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, fncCalls);
		for(Iterator<IASTNode> it = list.iterator(); it.hasNext(); )
		{
			IASTFunctionCallExpression fcall = (IASTFunctionCallExpression) it.next();
			IASTExpression parameterExpression = com.ibm.rsaz.analysis.codereview.cpp.RulesHelper.getParameterExpression(fcall);
			// Only a list holds two or more arguments; a call with one argument or none cannot
			// repeat one, so it is passed over.
			if(parameterExpression instanceof IASTExpressionList)
			{
				IASTExpression[] expressions = ((IASTExpressionList) parameterExpression).getExpressions();
				for(int iCtr = 0; iCtr < expressions.length; iCtr++)
				{
					IBinding binding = this.getBindingOfVarFromExpression(resource, expressions[iCtr]);
					if(binding != null)
					{
						// For f(x, &x) both arguments resolve to the binding of x, so the second
						// one matches here.
						if(params.contains(binding))
						{
							resource.generateResultsForASTNode(this, history.getHistoryId(), fcall);
							// Stops at the first repeat so the call is reported once however many
							// duplicates it has.
							break;
						}
						
						params.add(binding);
					}
				}
			}
			
			// Clearing after every call keeps bindings from one call from matching arguments of
			// the next.
			params.clear();
		}
	}

	/**
	 * Returns the binding named by a bare identifier or by an identifier under one unary operator,
	 * such as &x, *x or x++; any other argument, like a literal or a call, gives null and is
	 * ignored by the caller.
	 */
	private IBinding getBindingOfVarFromExpression(CodeReviewResource resource, IASTExpression expression)
	{
		if(expression instanceof IASTIdExpression)
		{
			return ((IASTIdExpression) expression).getName().resolveBinding();
		}
		else if(expression instanceof IASTUnaryExpression)
		{
			IASTExpression operand = ((IASTUnaryExpression) expression).getOperand();
			if(operand instanceof IASTIdExpression)
			{
				return ((IASTIdExpression) operand).getName().resolveBinding();
			}
		}
		else
			return null;
		
		return null;
	}

}
