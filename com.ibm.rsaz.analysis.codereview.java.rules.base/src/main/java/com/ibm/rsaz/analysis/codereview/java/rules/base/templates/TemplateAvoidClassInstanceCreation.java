package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.StringTokenizer;
import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterTypeRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Template rule: avoid creating an instance of the class CLASS with the
 * parameter types PARAMETER_TYPES or PARAMETER_COUNT number of parameters.
 *  Bad:
 * <pre>
 * Message m = new Message("Hello");
 * </pre>
 */
public class TemplateAvoidClassInstanceCreation extends AbstractCodeReviewRule 
{
	// Parameter variable names
	private static final String CLASS = "CLASS";
	private static final String PARAMETER_TYPES = "PARAMETER_TYPES";
	private static final String PARAMETER_COUNT = "PARAMETER_COUNT";

	/**
	 * All configured filters must hold together. Any parameter left unset simply adds no filter.
	 */
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		// Create a list of rule filters to apply
		List<IRuleFilter> filters = new ArrayList<IRuleFilter>(10);

		AnalysisParameter classVariable = getParameter(CLASS);		
		if(classVariable != null) {
			String className = classVariable.getValue();			
			filters.add(new DeclaringClassRuleFilter(className, true));			
		}

		
		AnalysisParameter parameterTypesVariable = getParameter(PARAMETER_TYPES);		
		if(parameterTypesVariable != null) {
			String parameterTypes =  parameterTypesVariable.getValue();			
			StringTokenizer st = new StringTokenizer(parameterTypes, ",");
			int index = 0;
			while(st.hasMoreTokens()) {
				// Each comma-separated type is tied to its position. For "String, int", String is
				// bound to index 0 and int to index 1. Empty tokens are dropped by the tokenizer,
				// so "A,,B" puts B at index 1.
				filters.add(new ParameterTypeRuleFilter(st.nextToken().trim(), index++, true));
			}
		}
		
		AnalysisParameter parameterCountVariable = getParameter(PARAMETER_COUNT);
		if(parameterCountVariable != null) {
			int parameterCount = 0;
			try {
				// The parse reads only the leading integer. For example, "2x" parses as 2.
				parameterCount = NumberFormat.getIntegerInstance().parse(parameterCountVariable.getValue()).intValue();
			}
			catch(ParseException e) {
				// Not a number: keep a count of 0
			}
			// An unparsable count still adds a filter requiring 0 parameters, so a bad value
			// narrows the results instead of being ignored.
			filters.add(new ParameterCountRuleFilter(parameterCount, true));
		}
		

		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CLASS_INSTANCE_CREATION);
		// Apply filters to list.
		ASTHelper.satisfy(list, filters);
		// Generate the results with the instance creation as the node
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
		
		// Super constructor invocations that fit the filters
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SUPER_CONSTRUCTOR_INVOCATION);
		// Apply filters to list.
		ASTHelper.satisfy(list, filters);
		// The same filter list is applied to super(...) calls, so the parameter filters judge them
		// just like new expressions.
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);

	}// end template method
}
