/*
 * Reports references to non-const global variables that are not written as a qualified name.
 * analyze runs only on C++ resources, keeps the simple declarations that pass
 * GlobalVariableRuleFilter and skips those whose specifier is const. It passes each remaining
 * declaration to checkGlobalVarReferences. That method resolves each declarator's binding, asks
 * the translation unit for all its references and reports each reference whose parent is not an
 * ICPPASTQualifiedName. With `int g;`, a use written `::g` is not reported, while a plain `g` is.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.GlobalVariableRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;

/*
 * Rule: Readability Variable - Referencing to global variable
 * using ::
 */
public class RuleReadabilityReferenceGlobalVars extends AbstractAnalysisRule {

	/**
	 * satisfy is given both filters, so a declaration must be a simple declaration and also pass
	 * the global-variable filter.
	 */
	private static IRuleFilter[] globalVarFilter = {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,
					true), new GlobalVariableRuleFilter(true)};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
            IASTTranslationUnit tUnit = resource.getResourceCompUnit();
			List<IASTNode> decList = resource.getTypedNodeList(tUnit,
					CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(decList, globalVarFilter);
			Iterator<IASTNode> it = decList.iterator();
			while (it.hasNext()) {
				// The cast relies on the type filter leaving only simple declarations.
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it
						.next();
				// verify not a constant
				if (!sDec.getDeclSpecifier().isConst()) {
					checkGlobalVarReferences(history, resource, tUnit, sDec);
				}
			}
		}
	}

	private void checkGlobalVarReferences(AnalysisHistory history,
			CodeReviewResource resource, IASTTranslationUnit tUnit, IASTSimpleDeclaration sDec) {
		// A declaration such as `int a, b;` has two declarators, and the references of each are
		// checked separately.
		IASTDeclarator[] declarators = sDec.getDeclarators();
		for (int i = 0; i < declarators.length; i++) {
			IBinding binding = declarators[i].getName().resolveBinding();
            // References are looked up in this translation unit only, so uses in other units are
            // not reported here.
            IASTName[] references = tUnit.getReferences(binding);
            for (int j = 0; j < references.length; j++) {
                // report references that are not qualified names
                if (!(references[j].getParent() instanceof ICPPASTQualifiedName)) {
                    resource.generateResultsForASTNode(this, history.getHistoryId(), references[j]);
                }
            }
		}

	}

}
