/*
 * Flags every goto statement in the translation unit.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleStatementAvoidGoto extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter gotoStatements = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTGotoStatement, true);
	
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		IASTTranslationUnit tu = resource.getResourceCompUnit();
		List<IASTNode> list = resource.getTypedNodeList(tu, CodeReviewVisitor.TYPE_IASTStatement);
		// Once the statement list is narrowed to goto statements, each remaining node is reported
		// with no further test, so the goto statement itself is what gets marked.
		ASTHelper.satisfy(list, gotoStatements);
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}
}
