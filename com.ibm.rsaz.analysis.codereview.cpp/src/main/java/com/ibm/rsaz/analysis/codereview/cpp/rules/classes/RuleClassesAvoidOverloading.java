/*
 * Rule that reports overloads of the &&, || and comma operators. analyze gathers every name in the
 * compilation unit and keeps the C++ operator names. It compares each name's source text with
 * "operator" joined to each listed symbol and reports the name's parent node on a match.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTOperatorName;

public class RuleClassesAvoidOverloading extends AbstractAnalysisRule {

	
	//Avoid overloading the &&, ||, and comma (,) operators
	private final static String[] AVOID_OVERLOADING = { "&&", "||", "," };
	
	/**
	 * Narrows the name list to ICPPASTOperatorName nodes so that the cast in the loop holds.
	 */
	private static ASTNodeTypeRuleFilter operatorNames = new ASTNodeTypeRuleFilter(IASTNodeTypes.ICPPASTOperatorName,true);
	
	@Override
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType()!=CodeReviewResource.CPP_RESOURCE)
			return;		
		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTName);
		ASTHelper.satisfy(list, operatorNames);
		
		for(Iterator<IASTNode> it = list.iterator(); it.hasNext(); ) {
			ICPPASTOperatorName opName = (ICPPASTOperatorName)it.next();
			String rawSig = opName.getRawSignature();
			for (int iCtr = 0; iCtr < AVOID_OVERLOADING.length; iCtr++) {
				// For the comma the compared text is "operator,". The three symbols differ, so
				// each name can match at most one of them and is reported once.
				if (Collator.getInstance().equals("operator ".trim() + AVOID_OVERLOADING[iCtr], rawSig))
					resource.generateResultsForASTNode(this,
							history.getHistoryId(), opName.getParent());
			}
		}
	}

}
