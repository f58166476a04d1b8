/*
 * Reports each switch statement that has no default label. It narrows the file's statements in
 * place to switch statements. For each switch, it gathers the statements of the switch body and
 * keeps only default statements. A switch whose list ends up empty is reported.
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
 * This rule is violated if a switch statement has no default label.
 */
public class RuleSwitchDefaultLabel extends AbstractAnalysisRule
{
    // 91 = switch statement node type, 22 = default statement node type
    private static ASTNodeTypeRuleFilter switchStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSwitchStatement, true);
    private static ASTNodeTypeRuleFilter defaultStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTDefaultStatement, true);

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
			// Despite its name, caseList holds all the statements of the body at this point. After
			// the next line, it holds only the default labels.
			List <IASTNode> caseList = resource.getTypedNodeList(stmt.getBody(), CodeReviewVisitor.TYPE_IASTStatement); 
			ASTHelper.satisfy(caseList, defaultStatFilter);
			// One default among the collected statements is enough. A switch with case 1 and
			// default has a size of 1 and is not reported, while one with only case labels has a
			// size of 0 and is reported.
			if(caseList.size() == 0)
			{
    			resource.generateResultsForASTNode(this, history.getHistoryId(), stmt);
			}
		}
	}
}
