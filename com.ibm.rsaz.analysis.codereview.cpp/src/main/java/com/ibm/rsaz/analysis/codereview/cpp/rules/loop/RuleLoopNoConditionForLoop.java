/*
 * Reports for statements that have no condition expression, such as 'for (;;)'. It collects the
 * unit's statements, keeps only the for loops, drops each loop whose condition is present, and
 * reports the rest in one call.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 *  A. The for loop condition is not specified	
 *    
 *  Implementation: Find for loops where the condition expression is not set up. 
 */

public class RuleLoopNoConditionForLoop  extends AbstractAnalysisRule{
	
	/**
	 * Static filter that selects for statements; the cast in analyze depends on it.
	 */
	private static ASTNodeTypeRuleFilter forLoopRuleFilter = new  ASTNodeTypeRuleFilter(IASTNodeTypes.IASTForStatement,true);
		
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		
		CodeReviewResource res = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		List<IASTNode> list = res.getTypedNodeList(res.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, forLoopRuleFilter);
		
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()){
			IASTForStatement forstat = (IASTForStatement)it.next();
			// A null condition marks a header like 'for (i = 0; ; i++)', and such loops stay in
			// the list. Any loop with a condition is removed through the iterator, so the list
			// returned by getTypedNodeList must support removal.
			if(forstat.getConditionExpression()!=null){
				it.remove();
			}
		}
		res.generateResultsForASTNodes(this, history.getHistoryId(), list);
		
	}//end analyze()

}//end Rule
