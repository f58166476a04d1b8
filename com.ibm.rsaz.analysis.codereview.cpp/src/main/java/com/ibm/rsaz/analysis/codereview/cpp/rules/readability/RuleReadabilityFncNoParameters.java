/*
 * Reports function declarators whose parameter list is exactly one unnamed parameter of simple
 * type void. analyze collects every declarator in the compilation unit, keeps the function
 * declarators and tests only the single-parameter case. A declarator written as `int f(void)` is
 * reported. `int f()` has zero parameters and `int f(int n)` has a named non-void parameter, so
 * neither is reported.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;

/*
 * Rule: Readability Function - Declare "void" for functions
 * with no parameters
 */
public class RuleReadabilityFncNoParameters extends AbstractAnalysisRule {

	/**
	 * Keeps only function declarators out of the declarator list built in analyze.
	 */
	private static ASTNodeTypeRuleFilter funcDecFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTFunctionDeclarator, true);

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclarator);
		ASTHelper.satisfy(list, funcDecFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (object instanceof IASTFunctionDeclarator) {
				IASTStandardFunctionDeclarator funcDec = (IASTStandardFunctionDeclarator) object;
				IASTParameterDeclaration[] parameters = funcDec.getParameters();
				// Lists with zero or several parameters never match; only the single-parameter
				// form is inspected.
				if (1 == parameters.length) {
					IASTDeclSpecifier declSpecifier = parameters[0]
							.getDeclSpecifier();
					// Both conditions must hold: the parameter's declarator name has an empty raw
					// signature, and its specifier is a simple specifier of type t_void. A
					// parameter such as `void *p` has a name, so it is not reported.
					if (Collator.getInstance().equals(
							"",
							parameters[0].getDeclarator().getName()
									.getRawSignature())
							&& (declSpecifier instanceof IASTSimpleDeclSpecifier && ((IASTSimpleDeclSpecifier) declSpecifier)
									.getType() == IASTSimpleDeclSpecifier.t_void)) {
						resource.generateResultsForASTNode(this, history
								.getHistoryId(), funcDec);
					}
				}
			}
		}
	}

}
