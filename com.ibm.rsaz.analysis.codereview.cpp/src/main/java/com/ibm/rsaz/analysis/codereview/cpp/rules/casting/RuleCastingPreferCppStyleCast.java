/*
 * Rule that reports C-style casts in C++ sources. analyze reads the CodeReviewResource for the
 * current history and gathers the compilation unit's expressions. It keeps only cast expressions,
 * drops those whose source text holds a '<', and reports a result for each cast that is left.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public class RuleCastingPreferCppStyleCast extends AbstractAnalysisRule
{
	private static ASTNodeTypeRuleFilter castFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);

	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		// Only C++ resources are checked; any other resource type returns without results.
		if(resource.getResourceType()!=CodeReviewResource.CPP_RESOURCE)
			return;		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression); 
		// The return value of satisfy is not used, so the narrowing to cast expressions must act
		// on list itself; the cast to IASTExpression in the loop relies on it.
		ASTHelper.satisfy(list, castFilter);
		for (Iterator<IASTNode> it = list.iterator(); it.hasNext();) 
		{
			IASTExpression sdec = (IASTExpression)it.next();
			//casts written with template brackets are already C++ style casts
			if(RulesHelper.stringIndexOf(sdec.getRawSignature(), "<", 0) != -1){
				// Removing through the iterator keeps the loop valid. For example, (int)x has no
				// '<' and stays to be reported, while static_cast<int>(x) is dropped.
				it.remove();
			}
		}
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}

}
