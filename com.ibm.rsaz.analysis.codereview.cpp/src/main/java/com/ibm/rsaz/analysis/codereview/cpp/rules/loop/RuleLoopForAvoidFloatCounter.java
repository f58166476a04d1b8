/*
 * Reports for loops whose iteration expression steps a float variable. The compilation unit's
 * statements are narrowed to for statements, and only iteration expressions that are unary
 * expressions, such as f++ or --f, are examined. For each such expression, the identifiers in it
 * are resolved through RulesHelper to their declarator and then to the decl specifier of the
 * declaration that owns it. The first identifier declared as a simple float makes the iteration
 * expression be reported once.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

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

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;

public class RuleLoopForAvoidFloatCounter extends AbstractAnalysisRule {

	/**
	 * Static filters shared by all instances. The casts below rely on ASTHelper.satisfy keeping
	 * only for statements and identifier expressions.
	 */
	private static ASTNodeTypeRuleFilter forStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTForStatement, true);
	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);
	
	public void analyze(AnalysisHistory history) {
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		List<IASTNode> forNodes = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		ASTHelper.satisfy(forNodes, forStatFilter);
		
		Iterator<IASTNode> forNodeIt = forNodes.iterator();
		while (forNodeIt.hasNext()) {
			IASTForStatement forStat = (IASTForStatement) forNodeIt.next();
			
			IASTExpression iterExpression = forStat.getIterationExpression();
			
			// A null or binary iteration expression is skipped, so f += 0.5f is never checked even
			// when f is a float.
			if (iterExpression instanceof IASTUnaryExpression) {
				checkIterationExpression(history, codeReviewResource, iterExpression);
			}
			
		}
		
	}

	private void checkIterationExpression(AnalysisHistory history,
			CodeReviewResource codeReviewResource,
			IASTExpression iterationExpression) {
		
		// Identifiers are taken from the iteration expression only, not from the initializer or
		// the condition.
		List<IASTNode> idExpNodes =  codeReviewResource.getTypedNodeList(iterationExpression, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(idExpNodes, idExpFilter);
		
		Iterator<IASTNode> idExpIt = idExpNodes.iterator();
		while (idExpIt.hasNext()) {
			IASTIdExpression idExp = (IASTIdExpression) idExpIt.next();
			
			// The variable is looked up by its name in this resource; the third argument is passed
			// as false.
			IASTDeclarator declaratorOfVariable = RulesHelper.getDeclaratorOfVariable(codeReviewResource,
					idExp.getName(), false);
			
			
			IASTDeclSpecifier declSpec = RulesHelper.getDeclSpecifierOfParentDeclaration(declaratorOfVariable);
			// A null decl specifier, for example when no declaration is found, is skipped without
			// a result.
			if ((declSpec != null) && ( variableIsTypeFloat(declSpec))) {
				codeReviewResource.generateResultsForASTNode(this, history.getHistoryId(), iterationExpression);
				// The return stops after the first float identifier, so an expression naming
				// several floats still gives one result.
				return;
			}
		}

	}

	//Returns true if find a simple type decl specifier that is typed as Float, otherwise false
	private boolean variableIsTypeFloat(IASTDeclSpecifier spec) {
		// Only simple specifiers can match. Typedef names and other named types fail this test,
		// and double is t_double, so a double counter is not reported.
		if (spec instanceof IASTSimpleDeclSpecifier) {
			IASTSimpleDeclSpecifier simpleDeclSpec = (IASTSimpleDeclSpecifier) spec;
			
			if (simpleDeclSpec.getType() ==  IASTSimpleDeclSpecifier.t_float ) {
				return true;
			}
			
			
		}
		
		return false;
	}

	
}
