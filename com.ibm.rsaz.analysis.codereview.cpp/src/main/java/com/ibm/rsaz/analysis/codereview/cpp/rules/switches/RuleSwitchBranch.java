/*
 * Reports each switch statement that has fewer than three case labels. It collects the file's
 * statements and narrows them in place to switch statements. For each switch, it collects the
 * statements under the switch body, narrows that list to case statements, and reports the switch
 * when fewer than three remain.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.switches;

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
import org.eclipse.cdt.core.dom.ast.IASTSwitchStatement;

/**
 * This rule is violated if a switch does not have at least 3 case labels.
 */
public class RuleSwitchBranch extends AbstractAnalysisRule
{
    // 91 = switch statement node type, 8 = case statement node type
    private static ASTNodeTypeRuleFilter switchStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSwitchStatement, true);
    /**
     * The filter is static, so every instance of the rule shares it.
     */
    private static ASTNodeTypeRuleFilter caseStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCaseStatement, true);

    @Override
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list;

		list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(list, switchStatFilter);
		
		for(Iterator <IASTNode> it = list.iterator();it.hasNext();)
		{
			IASTSwitchStatement stmt = (IASTSwitchStatement)it.next();
			// The list is built from this switch's body, not from the whole file, so case labels
			// of switches elsewhere in the file are not counted for this one.
			List <IASTNode> caseList = resource.getTypedNodeList(stmt.getBody(), CodeReviewVisitor.TYPE_IASTStatement); 
			ASTHelper.satisfy(caseList, caseStatFilter);
			// Default labels have their own node type, so they are not counted. A switch with case
			// 1, case 2 and default yields a size of 2 and is reported; one with three case labels
			// and no default is not.
			if(caseList.size() < 3)
			{
    			resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
			}
		}
	}
}
