/*
 * Reports calls named abs or Math.abs whose argument is a variable declared float, double or long.
 * analyze fetches the shared code-review resource for the current history and narrows its
 * expression nodes to matching calls with the two filters. It then resolves each call's argument
 * back to its declaration and checks the simple type specifier found there. Matching calls are
 * reported against the call node.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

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

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;

/**
 * Finds calls to abs whose argument is declared as a floating point or long variable. <p>
 * An example:
 * <pre>
 * final boolean flag = (Math.abs(myLongPrimLocal) > MOD_ACTIVITY_THRESHOLD); //bad
 * hint().setLongOption(SAMPLING, (long)abs(MOD_SAMPLING_THRESHOLD/whenToSample)); //bad
 * </pre>
 * 
 * @see {@link AbstractAnalysisRule}<br>
 *
 */
public class RuleCastingAbsPrecision extends AbstractAnalysisRule {


	/**
	 * Names matched by the second filter; the qualified form is listed separately so that both
	 * Math.abs and abs qualify.
	 */
	private static final String[] FUNCTION_CALL_NAMES = {
			"Math.abs",
			"abs"
	};

	//Function call expressions named in FUNCTION_CALL_NAMES
	private static IRuleFilter[] functionCallFilters =	{	
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true),
		new FunctionCallNameRuleFilter(FUNCTION_CALL_NAMES, true)
	};
	
	
	@Override
	public void analyze(AnalysisHistory history) {

		final CodeReviewResource resource = (CodeReviewResource) this.getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		
		//22: expression nodes
		final List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// Both filters are passed true. The loop then casts every remaining node to a function
		// call, so it depends on the list being pruned in place to nodes that pass both filters.
		ASTHelper.satisfy(list, functionCallFilters);
		
		//Flag calls whose argument is declared double, float or long
		for (IASTNode node : list) {	
			 IASTFunctionCallExpression  fcall = (IASTFunctionCallExpression) node;
			 IASTExpression parameterExpression = RulesHelper.getParameterExpression(fcall);
			 IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, parameterExpression, false);
			 IASTDeclSpecifier spec = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
			 // A null specifier fails instanceof, and so does a named, typedef or class specifier,
			 // so such an argument is not reported. For float f; abs(f) the type is t_float and
			 // the call is reported. For int i; abs(i) the type is t_int and isLong is false, so
			 // nothing is reported.
			 if(spec instanceof IASTSimpleDeclSpecifier){
				 int type = ((IASTSimpleDeclSpecifier)spec).getType();
				 if(type == IASTSimpleDeclSpecifier.t_double || type == IASTSimpleDeclSpecifier.t_float || ((IASTSimpleDeclSpecifier)spec).isLong() ){
					 resource.generateResultsForASTNode(this, history.getHistoryId(), fcall);
				 }
			 }
		}
	}	
}
