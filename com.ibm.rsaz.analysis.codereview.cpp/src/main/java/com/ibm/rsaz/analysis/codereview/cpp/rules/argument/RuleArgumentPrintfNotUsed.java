/*
 * Flags printf calls that pass more arguments after the format than the format string has percent
 * signs. Each printf call in the unit's expressions has its format's raw text counted by
 * argumentsNotUsed, and the whole parameter expression is reported when the count falls short.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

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
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * 
 * This rule will check for printf invocations where the params are not passed.  
 * For example printf("%s %s",a);
 *
 */
public class RuleArgumentPrintfNotUsed extends AbstractAnalysisRule
{
	private static final String FUNCTION_CALL_NAME = "printf";
	private static final String PERCENT = "%";
	

	/**
	 * Used with ASTHelper.satisfy to cut the unit's expressions down to function calls named
	 * printf.
	 */
	private static IRuleFilter[] fncCalls = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true),
		new FunctionCallNameRuleFilter(FUNCTION_CALL_NAME, true)};


	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, fncCalls);

		for(Iterator<IASTNode> it = list.iterator(); it.hasNext();)
		{
			IASTFunctionCallExpression fcall = (IASTFunctionCallExpression) it.next();
			IASTExpression parameterExpression =  RulesHelper.getParameterExpression(fcall);
			IASTExpression[] arguments = RulesHelper.getArgumentListForFunctionCall(fcall);
			// A call with only a format string has nothing to compare against, so it is skipped.
			if(arguments.length > 1)
			{
				// The raw source text of the format, quotes included, is what gets scanned.
				String firstArgument = arguments[0].getRawSignature();
				if (argumentsNotUsed(firstArgument,arguments.length))
					resource.generateResultsForASTNode(this,history.getHistoryId(), parameterExpression);
			}
		}

	}
	
	/**
	 * Check the string to look for % signs.  There must be one 
	 * per parameter otherwise fail
	 */
	private boolean argumentsNotUsed(String firstArgument, int numArgs)
	{
		// An escaped pair prints a literal percent and consumes no argument, so pairs are removed
		// before counting.
		firstArgument = firstArgument.replaceAll("%%","");
		int counter = 0;
		int start = 0;
		// One past the last percent sign; with none this is 0, the loop never runs and the count
		// stays 0.
		int end = firstArgument.lastIndexOf(PERCENT)+1;
		// Each pass moves start just past the next percent sign found from start and counts it,
		// until start reaches end.
		while(start != end)
		{
			start = RulesHelper.stringIndexOf(firstArgument,PERCENT,start)+1;
			counter++;
		}
		
		// For printf("%d", a, b) the count 1 is below the 2 arguments after the format, so the
		// call is flagged.
		if(counter < (numArgs-1))
		{
			return true;
		}
		
		return false;
	}

}
