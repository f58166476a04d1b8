package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.StringTokenizer;
import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterTypeRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Template rule: avoid invoking the method METHOD (declared in the class CLASS)
 * with the parameter types PARAMETER_TYPES or using PARAMETER_COUNT number of
 * parameters.
 */
public class TemplateAvoidMethodInvocation extends AbstractCodeReviewRule
{
	// Parameter variable names
	private static final String METHOD = "METHOD";
	private static final String CLASS = "CLASS";
	private static final String PARAMETER_TYPES = "PARAMETER_TYPES";
	private static final String PARAMETER_COUNT = "PARAMETER_COUNT";

	/**
	 * Every configured parameter must match together. With no parameters set, every invocation in
	 * the unit is reported.
	 */
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		// Create a list of rule filters to apply
		List<IRuleFilter> filters = new ArrayList<IRuleFilter>(5);
			
		
		// Get the rule parameters
		AnalysisParameter methodVariable = getParameter(METHOD);		
		if(methodVariable != null){
			String fcMethodName =  methodVariable.getValue();			
			// Methods detail
			String className;
			// A dotted METHOD such as "java.lang.Object.wait" splits into class "java.lang.Object"
			// and method "wait". Without a dot, CLASS is required, and a missing CLASS throws a
			// NullPointerException.
			int separatorIndex = fcMethodName.lastIndexOf('.');
			if (separatorIndex < 0)
		
				className = getParameter(CLASS).getValue();
			else
				className = fcMethodName.substring(0, separatorIndex);
			
			// When there is no dot, separatorIndex is -1, so the substring starts at 0 and the
			// whole value becomes the method name.
			String methodName = fcMethodName.substring(separatorIndex + 1);
			
			// Add filters to the list
			filters.add(new DeclaringClassRuleFilter(className, true));
			filters.add(new MethodNameRuleFilter(methodName, true));
		}
		
			
		
		AnalysisParameter parameterTypesVariable = getParameter(PARAMETER_TYPES);		
		if(parameterTypesVariable != null) {
			String parameterTypes =  parameterTypesVariable.getValue();			
			StringTokenizer st = new StringTokenizer(parameterTypes, ",");
			int index = 0;
			while(st.hasMoreTokens()) {
				// Types are tied to argument positions in order. Surrounding blanks are trimmed.
				filters.add(new ParameterTypeRuleFilter(st.nextToken().trim(), index++, true));
			}
		}
		
		AnalysisParameter parameterCountVariable = getParameter(PARAMETER_COUNT);
		if(parameterCountVariable != null) {
			int parameterCount = 0;
			try {
				// Only the leading integer is read. A value that is not a number leaves the count
				// at 0.
				parameterCount = NumberFormat.getIntegerInstance().parse(parameterCountVariable.getValue()).intValue();
			}
			catch(ParseException e) {
				// Not a number: keep a count of 0
			}
			// A count of 0 still filters, so only calls with no arguments remain.
			filters.add(new ParameterCountRuleFilter(parameterCount, true));
		}
		
		
		// Method invocations that fit the filters.
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		// Apply filters to list.
		ASTHelper.satisfy(list, filters);
		// Generate the results with the method invocation as the node
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
		
		// Super method invocations that fit the filters.
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SUPER_METHOD_INVOCATION);
		// Super calls face the same filters, so super.m() is reported just like m().
		ASTHelper.satisfy(list, filters);
		// Generate the results
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}// end template method
}
