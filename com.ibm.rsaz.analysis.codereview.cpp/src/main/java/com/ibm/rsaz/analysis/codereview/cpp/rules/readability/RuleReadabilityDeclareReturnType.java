/*
 * Reports function declarations and definitions that have no return type written before the name.
 * analyze collects every declaration in the compilation unit and keeps simple declarations and
 * function definitions that also pass FunctionRuleFilter. It drops constructors, destructors and
 * conversion operators. It reports the rest when memberHasNoReturnType finds their declaration
 * specifier empty.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConversionName;

/*
 * Rule: Readability Function - Declare return type for member
 * functions
 */
public class RuleReadabilityDeclareReturnType extends AbstractAnalysisRule {

	/**
	 * A node passes when either filter accepts it, so both prototypes and definitions with bodies
	 * are kept.
	 */
	private static LogicalOrRuleFilter functionFilter = new LogicalOrRuleFilter(
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,
					true), new ASTNodeTypeRuleFilter(
					IASTNodeTypes.IASTFunctionDefinition, true));

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		List<IASTNode> classList = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(classList, functionFilter);
		// Applied after functionFilter, so the list is narrowed in two passes.
		ASTHelper.satisfy(classList, new FunctionRuleFilter(true));
		Iterator<IASTNode> it = classList.iterator();
		while (it.hasNext()) {
			IASTDeclaration dec = (IASTDeclaration) it.next();
			// Constructors, destructors and conversion operators such as `operator int()` are
			// written without a return type, so they are excluded before the empty-specifier
			// check.
			if (!ClassMembersHelper.memberIsConstructor(dec)
					&& !ClassMembersHelper.memberIsDestructor(dec)
					&& !isTypeConversionOperator(dec)) {
				if (memberHasNoReturnType(dec)) {
					resource.generateResultsForASTNode(this, history
							.getHistoryId(), dec);
				}
			}
		}
	}

	/**
	 * A member counts as a conversion operator when its name node is an ICPPASTConversionName; a
	 * null name from the helper gives false.
	 */
	private boolean isTypeConversionOperator(IASTDeclaration declaration) {
		IASTName functionName = ClassMembersHelper
				.getMemberFunctionName(declaration);
		if (functionName != null) {
			if (functionName instanceof ICPPASTConversionName) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the declaration specifier from either of the two accepted declaration kinds; any other
	 * kind leaves it null, and the method returns false.
	 */
	private boolean memberHasNoReturnType(IASTDeclaration member) {
		IASTDeclSpecifier decSpecifier = null;
		if (member instanceof IASTSimpleDeclaration) {
			decSpecifier = ((IASTSimpleDeclaration) member)
					.getDeclSpecifier();
		} else if (member instanceof IASTFunctionDefinition) {
			decSpecifier = ((IASTFunctionDefinition) member)
					.getDeclSpecifier();
		}
		if (decSpecifier != null) {
			// Compares the specifier's raw source text with the empty string through the default
			// collator. A declaration such as `f();` with nothing written before the name is
			// therefore reported.
			return Collator.getInstance().equals("",
					decSpecifier.getRawSignature());
		}
		return false;
	}

}
