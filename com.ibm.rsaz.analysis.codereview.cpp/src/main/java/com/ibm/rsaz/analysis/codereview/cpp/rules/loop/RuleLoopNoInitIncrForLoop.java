/*
 * Reports for statements whose header lacks an initializer or an iteration expression. Loops are
 * gathered and narrowed to for statements, then each loop with both parts present is removed
 * through the iterator. Only the incomplete loops are left, and they are reported together.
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
import org.eclipse.cdt.core.dom.ast.IASTNullStatement;

/**
 *  B. The for loop condition's initialization and incrementation are not specified.
 *    
 *  Implementation: Find for loops where the initialization and iteration expression are not set up properly.
 */

public class RuleLoopNoInitIncrForLoop  extends AbstractAnalysisRule{
	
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
			// A part counts as missing when it is null or a null-statement node. So 'for (; i < n;
			// i++)' and 'for (int i = 0; i < n; )' both fail this test and stay in the list; only
			// a loop with both parts present is removed.
			if(forstat.getInitializerStatement()!=null && forstat.getIterationExpression()!=null && 
					(!(forstat.getInitializerStatement() instanceof IASTNullStatement)) && 
					(!(forstat.getIterationExpression() instanceof IASTNullStatement) )){
				it.remove();
			}
		}
		res.generateResultsForASTNodes(this, history.getHistoryId(), list);
		
	}//end analyze()

}//end Rule
