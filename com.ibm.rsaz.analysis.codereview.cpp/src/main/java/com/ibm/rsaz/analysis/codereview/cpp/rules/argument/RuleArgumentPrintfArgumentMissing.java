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

/* Identifies calls to printf() that pass fewer arguments than the format string has placeholders
 * */
public class RuleArgumentPrintfArgumentMissing extends AbstractAnalysisRule {
	
	private static final String FUNCTION_CALL_NAME = "printf";
	private static final String PERCENT = "%";
	// filters to find function calls to printf
	private static IRuleFilter[] fncCalls = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true), 
		new FunctionCallNameRuleFilter(FUNCTION_CALL_NAME, true)};

	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
        // get the code review resource and change the type
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		// get all the expression nodes in the file
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// refine the search for ast nodes in the file to function calls to printf
		ASTHelper.satisfy(list, fncCalls);
		
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			IASTFunctionCallExpression fcall = (IASTFunctionCallExpression)it.next();
			IASTExpression parameterExpression = RulesHelper.getParameterExpression(fcall);
			// get the arguments for the function call
			IASTExpression[] arguments = RulesHelper.getArgumentListForFunctionCall(fcall);
			
			// A call with no arguments cannot be checked and is skipped.
			if(arguments.length > 0) {
				String firstArgument = arguments[0].getRawSignature();
				// only check format strings that contain a placeholder
				if(RulesHelper.stringIndexOf(firstArgument.replaceAll("%%", ""), PERCENT, 0) != -1) {
					if(argumentsMissing(firstArgument, arguments.length)) {
						resource.generateResultsForASTNode(this, history.getHistoryId(), parameterExpression);
					}
				}
			}
		}
	}
	
	// Given a string argument, count the number of place holders
	// and compare that with the actual number of arguments passed in
	// return true if the argument string contains more placeholders
	// than actual arguments, or false
	private boolean argumentsMissing(String firstArgument, int numArgs) {
		// Only the format string was passed, and the caller has already found a placeholder in it,
		// so at least one argument is missing.
		if(numArgs == 1) {
			return true;
		}
		
		// remove all double % in the string
		firstArgument = firstArgument.replaceAll("%%","");
		int counter = 0;
		int start = 0;
		// The loop stops just past the last %, so every % is counted once; for "%d %s" end is 4
		// and the count is 2.
		int end = firstArgument.lastIndexOf(PERCENT) + 1;
		// loop through each % and increment when found
		while(start != end){
			start = RulesHelper.stringIndexOf(firstArgument,  PERCENT, start) + 1;
			counter++;
		}
		// if the number of % is > than the number of args, print warning
		if(counter > numArgs - 1) {
			return true;
		}
		else {
			return false;
		}
	}
}
