/*
 * Reports access labels inside C++ class bodies that break the order public, then protected, then
 * private. analyze keeps the simple declarations that pass ClassRuleFilter and walks each class's
 * members in source order. It tracks the last access label seen in lastLabel and asks outOfOrder
 * whether each new label may follow it. Members that are not labels are passed over and do not
 * change lastLabel.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/*
 * CPP/Readability/Class Declarations_Sections appear in correct order 
 */
public class RuleReadabilityVisibilitySectionsOrder extends
		AbstractAnalysisRule {

	private static IRuleFilter[] classFilter = {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,
					true), new ClassRuleFilter(true)};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource
					.getResourceCompUnit(),
					CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);
			Iterator<IASTNode> it = classList.iterator();
			while (it.hasNext()) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it
						.next();
				// The cast relies on ClassRuleFilter having kept only declarations whose specifier
				// is a C++ composite type.
				ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) sdec
						.getDeclSpecifier();
				IASTDeclaration[] members = classSpec.getMembers();
				// -1 marks that no label has been seen yet; it is reset for each class.
				int lastLabel = -1;
				for (int i = 0; i < members.length; i++) {
					if (CPPASTVisibility.isInstanceOfCPPASTVisibility(members[i])) {
						int currentLabel = CPPASTVisibility.getVisibility(members[i]);
						if (outOfOrder(lastLabel, currentLabel)) {
							resource.generateResultsForASTNode(this, history
									.getHistoryId(), members[i]);
						}
						// Updated even after a report, so each label is judged only against the
						// label directly before it.
						lastLabel = currentLabel;
					}
				}
			}
		}

	}

	/**
	 * A public label is allowed only as the first label, so public after public returns true.
	 * Protected is out of order only after private, and private is never out of order. For labels
	 * public, private, protected, only the protected label is reported.
	 */
	private boolean outOfOrder(int lastLabel, int currentLabel) {
		if (currentLabel == CPPASTVisibility.v_public) {
			if (-1 != lastLabel) {
				return true;
			} else {
				return false;
			}
		} else if (currentLabel == CPPASTVisibility.v_protected) {
			if (CPPASTVisibility.v_private == lastLabel) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
