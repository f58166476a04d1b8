/*
 * Reports simple declarations that declare a function pointer directly rather than through a
 * typedef. analyze collects every simple declaration in the compilation unit. It reports one when
 * it has exactly one declarator, that declarator is a function declarator whose nested declarator
 * carries a pointer operator, and the storage class is not typedef. So `void (*fp)(int);` is
 * reported and `typedef void (*F)(int);` is not. A plain prototype `void f(int);` has no nested
 * declarator and is skipped.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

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
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/*
 * Rule: Readability Declaration - Global variable declared as a
 * function pointer without typedef
 */
public class RuleReadabilityTypeDefFuncPointer extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTSimpleDeclaration, true);

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		List<IASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, simpleDecFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
			IASTDeclSpecifier decSpecifier = sDec.getDeclSpecifier();
			IASTDeclarator[] declarators = sDec.getDeclarators();
			// Declarations with several declarators, such as `void (*a)(), (*b)();`, fail this
			// length test and are not examined.
			if (declarators.length == 1
					&& declarators[0] instanceof IASTFunctionDeclarator) {
				IASTDeclarator declarator = declarators[0].getNestedDeclarator();
                // The null check covers function declarators with no nested part, where the name
                // sits directly in the outer declarator.
                if (declarator != null && declarator.getPointerOperators().length > 0 && decSpecifier.getStorageClass() != IASTDeclSpecifier.sc_typedef) {
                    resource.generateResultsForASTNode(this, history
                            .getHistoryId(), sDec);
                }
			}
		}
	}

}
