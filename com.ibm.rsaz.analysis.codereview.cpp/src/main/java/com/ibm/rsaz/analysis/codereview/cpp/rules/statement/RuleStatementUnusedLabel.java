/*
 * Reports each label statement in a function whose name no goto in the same function uses. analyze
 * gathers the compilation unit's declarations and keeps the function definitions. For each one it
 * passes the statements listed under the body to checkForUnusedLabelsInFunction. That method
 * collects goto target names and label nodes in one pass, then reports every label whose name text
 * is not among the targets. Labels and gotos are matched only within one function, so a goto in
 * another function never marks a label as used.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.statement;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTGotoStatement;
import org.eclipse.cdt.core.dom.ast.IASTLabelStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Rule that finds unused label statements.
 *
 */
public class RuleStatementUnusedLabel extends AbstractAnalysisRule {
	
	/**
	 * Filter that keeps only function definition nodes; being static, one instance serves every
	 * run of this rule.
	 */
	private static ASTNodeTypeRuleFilter functions = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);

	/**
	 * Searches for &quot;unused label statement&quot; violations. Each violation is reported
	 * as a result for the offending label statement.
	 * 
	 * @param history The handler to a com.ibm.rsaz.analysis.core.history.AnalysisHistory structure
	 * 
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		List<IASTNode> functionDefinitions1 ;
		List<IASTNode> statlist ;
		
		functionDefinitions1 = resource
				.getTypedNodeList(resource.getResourceCompUnit(),
						CodeReviewVisitor.TYPE_IASTDeclaration);

		// The loop below casts every remaining element to IASTFunctionDefinition, so it relies on
		// this call leaving only nodes that pass the functions filter.
		ASTHelper.satisfy(
				functionDefinitions1, functions);

		for (Iterator<IASTNode> i = functionDefinitions1.iterator(); i.hasNext();) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition) (i.next());

			statlist = resource.getTypedNodeList(currentfunc
					.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			
			//search for unused label statements within the compound statement
			checkForUnusedLabelsInFunction(history, resource, statlist);
		}
	}

	private void checkForUnusedLabelsInFunction(AnalysisHistory history, CodeReviewResource resource, List<IASTNode> statlist) 
	{
		// A body that lists no statements has no labels, so nothing is reported for that function.
		if (statlist == null || statlist.size() <= 0){
			return;
		}

		// Goto targets are kept as raw name text, so a label counts as used when its name text
		// equals that of any goto in the function, whether the goto comes before or after the
		// label.
		Set<String> gotoStatements = new HashSet<String>(5);
		Set<IASTLabelStatement> labelStatements = new HashSet<IASTLabelStatement>(5);
		
		Iterator<IASTNode> i = statlist.iterator();
		while(i.hasNext())
		{
			IASTNode node = i.next();
			if (node instanceof IASTGotoStatement)
			{
				gotoStatements.add(((IASTGotoStatement)node).getName().getRawSignature());
			}
			else if (node instanceof IASTLabelStatement)
			{
				labelStatements.add((IASTLabelStatement)node);
			}
		}
		
		if (labelStatements.size() > 0)
		{
			Iterator<IASTLabelStatement> labels = labelStatements.iterator();
			while(labels.hasNext())
			{
				IASTLabelStatement label = labels.next();
				String name = label.getName().getRawSignature();
				if (!gotoStatements.contains(name))
				{
					resource.generateResultsForASTNode(this, history.getHistoryId(), label);
				}
			}
		}
	}
}
