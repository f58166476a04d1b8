/*
 * Reports, for each function definition kept by the filter array, every return statement in its
 * body that carries no value. Declarations of the compilation unit come from the shared
 * CodeReviewResource and are pruned by ASTHelper.satisfy. Each remaining definition's statements
 * are then scanned in turn, and each bare return found yields one result.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.DestructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.VoidReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;

/**
 * <p>
 * This rule flags non-void functions that have a return statement with no
 * return value.
 * </p>
 */
public class RuleFunctionMissingReturnValue extends AbstractAnalysisRule
{
	/** List of filters to apply to nodes returned by the default filter */
	private static IRuleFilter[] functionsToAnalyze = new IRuleFilter[] {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
																	new DestructorFunctionDefinitionRuleFilter(false),
																	new ConstructorFunctionDefinitionRuleFilter(false),
																	new VoidReturnTypeRuleFilter(false)
																   };
	
	public void analyze(AnalysisHistory history) {
		IASTFunctionDefinition currentfunc;
		IASTNode stat;
		IASTReturnStatement retStatement;
		IASTExpression retVal; 
		List<IASTNode> nodesToUse = null;
		List<IASTNode> statlist = null;
				
		Iterator<IASTNode> iter;
		Iterator<IASTNode> iter2;
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		nodesToUse = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		// The cast in the loop below relies on satisfy leaving only nodes that pass every filter
		// in the array, the first of which is the function-definition type filter.
		ASTHelper.satisfy(nodesToUse, functionsToAnalyze);
		
		iter = nodesToUse.iterator();
		while (iter.hasNext()) {
			currentfunc = (IASTFunctionDefinition) iter.next();
			// Statements are gathered per function body, so each bare return is reported in the
			// pass over the definition whose body list contains it.
			statlist = codeReviewResource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			iter2 = statlist.iterator();
			while (iter2.hasNext()) {
				stat = iter2.next();
				if (stat instanceof IASTReturnStatement) {
					retStatement = (IASTReturnStatement)stat;
					retVal = retStatement.getReturnValue();
					// A null return value means a plain `return;`, and returns carrying an
					// expression are ignored.
					if (retVal == null) {
						// The result is placed on the return's parent rather than on the return
						// itself: for `if (x) return;` that parent is the if statement, and for a
						// return written directly in the body it is the compound statement.
						codeReviewResource.generateResultsForASTNode(this,history.getHistoryId(),retStatement.getParent());
					}
				}
			}
		}
	}
}
