/*
 * Reports function definitions whose length exceeds a configurable maximum, measured either as a
 * statement count or as a span of source lines. analyze reads the maxFunctionLength parameter
 * (default 50) and the countingMethod parameter. It then visits every function definition in the
 * translation unit and reports the declarator when the chosen measure is greater than the maximum.
 * A missing counting method falls back to the line span, and a value matching neither name
 * produces no results.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.metrics;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNodeLocation;

/**
 * Metrics: Function length greater than max - Counts the length (number of statements or physical lines) of functions. Reports if the length is greater than max allowed.
 *
 */

public class RuleMetricsFunctionLength extends AbstractAnalysisRule {

	private static final String PARAM_MAX_LENGTH = "maxFunctionLength";
	private static final String PARAM_COUNT_METHOD = "countingMethod";
	private static final String PHYS_LENGTH = "Physical length";
	private static final String NUM_STAT = "Number of statements";

	private static final int DEFAULT_MAX_LENGTH = 50;

	// filters
	private static ASTNodeTypeRuleFilter testFunctions = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	/**
	 * Built with false so that compound statements are removed from the statement list. A braced
	 * block therefore adds nothing to the count, while the statements inside it still do.
	 */
	private static ASTNodeTypeRuleFilter excludeCompountStatements = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCompoundStatement,false);

	@Override
	public void analyze(AnalysisHistory history) throws NumberFormatException {
		// get the resource
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, testFunctions);

		// get the threshold value
		int maxLength = DEFAULT_MAX_LENGTH;
		AnalysisParameter paramMax = this.getParameter(PARAM_MAX_LENGTH);
		if (paramMax != null) {
			try {
				// Parsing follows the default locale's number format, and intValue truncates. In a
				// locale that uses a point as decimal separator, 12.7 gives 12. An unparsable
				// value surfaces as a NumberFormatException.
				maxLength = NumberFormat.getNumberInstance().parse(paramMax.getValue()).intValue();
			} catch (ParseException e) {
				throw new NumberFormatException(e.getMessage());
			}
		}
 
		// read the counting method
		String countMethod = "";
		AnalysisParameter paramCountMethod = this.getParameter(PARAM_COUNT_METHOD);
		if(paramCountMethod != null){
			countMethod = paramCountMethod.getValue();
		}

		// for each
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition) it.next();
			if(Collator.getInstance().equals(NUM_STAT, countMethod)){ // count number of statements
				List<IASTNode> statList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
				ASTHelper.satisfy(statList, excludeCompountStatements);
				// The test is strict, so a function with exactly maxLength statements passes.
				if (statList.size() > maxLength) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), currentfunc.getDeclarator());
				}
			}else if(Collator.getInstance().equals(PHYS_LENGTH, countMethod) || Collator.getInstance().equals("", countMethod)){// count physical function length
				IASTNodeLocation[] nodeLocations = currentfunc.getNodeLocations();
				for (int iCtr = 0; iCtr < nodeLocations.length; iCtr++) {
					IASTFileLocation location = nodeLocations[iCtr].asFileLocation();
					int length = location.getEndingLineNumber()-location.getStartingLineNumber();
					if( length > maxLength){
						resource.generateResultsForASTNode(this, history.getHistoryId(), currentfunc.getDeclarator());
					}
				}
				
			}

		}

	}

}
