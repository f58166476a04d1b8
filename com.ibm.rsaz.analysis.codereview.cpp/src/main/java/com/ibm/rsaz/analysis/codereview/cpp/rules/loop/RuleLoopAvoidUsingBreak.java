/*
 * Reports break statements that belong to a for loop rather than to a switch. The compilation
 * unit's statements are narrowed to break statements. From each break, the code walks up its
 * parent chain and stops at the first switch or for statement it meets. Only a for statement
 * reached first produces a result, attached to the break node itself.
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
import org.eclipse.cdt.core.dom.ast.IASTSwitchStatement;

public class RuleLoopAvoidUsingBreak extends AbstractAnalysisRule {

	/**
	 * Static and shared. Breaks are the only nodes kept, so every node examined below is a break
	 * statement.
	 */
	private static ASTNodeTypeRuleFilter breakFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTBreakStatement, true);
	
	public void analyze(AnalysisHistory history) {
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		List<IASTNode> breakNodes = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(breakNodes, breakFilter);
		
		Iterator<IASTNode> breakIterator = breakNodes.iterator();
		while (breakIterator.hasNext()) {
			IASTNode breakNode = breakIterator.next();
			
			// The walk starts at the direct parent and stops when the parent is null or a stop
			// condition sets endable.
			IASTNode parent = breakNode.getParent();
			
			// Set to true by either stop case; the continue statements then go back to the loop
			// test, which ends the walk.
			boolean endable = false;
			while (parent != null && !endable) {
				// A switch reached first ends the search without a result. For example, a break
				// inside a switch that sits in a for loop is not reported.
				if (parent instanceof IASTSwitchStatement) {
					//break statement inside a switch
					endable = true;
					continue;
				} else if (parent instanceof IASTForStatement) {
					//break statement inside a for loop
					codeReviewResource.generateResultsForASTNode(this, history.getHistoryId(), breakNode);
					// While and do statements are not stop points, so a break in a while loop
					// nested inside a for loop is still reported. A break with no for or switch
					// above it walks to the root and is never reported.
					endable = true;
					continue;
				} else {
					//move up to the parent
					parent = parent.getParent();
				}
			}
			
		}		
		
	}

	

}
