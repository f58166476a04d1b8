/*
 * Reports function definitions that take a variable argument list, such as int f(int n, ...).
 * analyze keeps the function definitions of the compilation unit and resolves each declarator's
 * name to its binding. It reports the definition when that binding is a function whose
 * takesVarArgs is true.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;

public class RuleDeclarationAvoidVarArgFunctions extends AbstractAnalysisRule {

	private static IRuleFilter functionFolder = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);

	@Override
	public void analyze(AnalysisHistory history) {
		// No resource-type check follows, so this rule runs on every resource type the provider
		// supplies.
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");		

		List<IASTNode> functionList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);    	
		
		ASTHelper.satisfy(functionList, functionFolder);
		
		Iterator<IASTNode> it = functionList.iterator();
		while(it.hasNext()) {
			IASTFunctionDefinition function = (IASTFunctionDefinition) it.next();
			IBinding functionDeclarator = function.getDeclarator().getName().resolveBinding();
			// A binding that is not an IFunction, including a null one, fails the instanceof test
			// and is not reported.
			if(functionDeclarator instanceof IFunction && ((IFunction)functionDeclarator).takesVarArgs()) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), function);
			}
		}
	}
}
