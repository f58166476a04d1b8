/*
 * Reports class members that break the expected category order within one access level. For each
 * class in a C++ resource, analyze splits the members into public, protected and private groups
 * and passes each group to checkMemberOrder. That method walks the group in source order, ranks
 * each member through getMemberType, and reports a member whose rank is lower than that of the
 * member just before it. Only neighbours are compared, so after a drop the lower rank becomes the
 * new baseline.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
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
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConversionName;

/**
 * Readability rule:
 * Within each visibility, class members should be ordered as constructors, destructors,
 * functions, conversion functions, enumerations, other members.
 */
public class RuleReadabilityClassMemberOrder extends AbstractAnalysisRule {

	/**
	 * These ranks define the expected order; checkMemberOrder compares only their relative size,
	 * so changing these numbers changes the order the rule enforces.
	 */
	private static final int CONSTRUCTOR = 1;
	private static final int DESTRUCTOR = 2;
	private static final int FUNCTION = 3;
	private static final int CONVERSION_FNC = 4;
	private static final int ENUMERATION = 5;
	private static final int OTHER_TYPES = 6;
	
	//Rule Filters
	private static IRuleFilter[] classFilter = { 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
		new ClassRuleFilter(true)};
	
	/*
	 * Get the public, protected and private member list as individual list.
	 * Loop through each member list. 
	 * For each member there is a constant value - so if the categories are in the right order, we keep getting bigger.
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);
			
			Iterator<IASTNode> it = classList.iterator();
			while (it.hasNext()) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
				ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
				IASTDeclaration[] members = classSpec.getMembers();
				
				// Each visibility is checked on its own, so a private constructor after public
				// functions is never reported.
				List membersList = ClassMembersHelper.getMembersListWithVisibility(members, CPPASTVisibility.v_public, false);
				checkMemberOrder(history, resource, membersList);
				
				membersList = ClassMembersHelper.getMembersListWithVisibility(members, CPPASTVisibility.v_protected, false);
				checkMemberOrder(history, resource, membersList);
				
				membersList = ClassMembersHelper.getMembersListWithVisibility(members, CPPASTVisibility.v_private, false);
				checkMemberOrder(history, resource, membersList);
			}
		}
	}

	/**
	 * Loop through list of members of a certain visibility and find if categories are ordered correctly.
	 */
	private void checkMemberOrder(AnalysisHistory history, CodeReviewResource resource, List membersList){
		// Minus one is below every rank, so the first member of a group is never reported.
		int lastMember = -1;
		Iterator it2 = membersList.iterator();
		while (it2.hasNext()) {
			IASTDeclaration publicDec = (IASTDeclaration)it2.next();
			int currentMember = getMemberType(publicDec);
			// The test is strictly less than, so two members of the same rank in a row pass.
			// Example: constructor (1), function (3), destructor (2), enumeration (5) reports only
			// the destructor, since 2 < 3.
			if (currentMember < lastMember)
				resource.generateResultsForASTNode(this, history.getHistoryId(), publicDec);
			// The baseline is updated even after a report, so only the member where the drop
			// happens is flagged; in the example above the enumeration is compared with 2, not 3.
			lastMember = currentMember;
		}
	}
	
	/**
	 * The tests run in rank order and the first match wins, so a member matching several tests
	 * gets the lowest of those ranks.
	 */
	private int getMemberType(IASTDeclaration publicDec){
		if (ClassMembersHelper.memberIsConstructor(publicDec))
			return CONSTRUCTOR;
		if (ClassMembersHelper.memberIsDestructor(publicDec))
			return DESTRUCTOR;
		if (memberIsFunction(publicDec))
			return FUNCTION;
		if (memberIsConversionFunction(publicDec))
			return CONVERSION_FNC;
		if (memberIsEnumeration(publicDec))
			return ENUMERATION;
		return OTHER_TYPES;
	}

	/**
	 * Conversion operators are excluded here so that they rank as CONVERSION_FNC rather than
	 * FUNCTION.
	 */
	private boolean memberIsFunction(IASTDeclaration publicDec){
		IASTName functionName = ClassMembersHelper.getMemberFunctionName(publicDec);
		if ((functionName != null) && !(functionName instanceof ICPPASTConversionName))
			return true;
		return false;
	}

	private boolean memberIsConversionFunction(IASTDeclaration publicDec){
		IASTName functionName = ClassMembersHelper.getMemberFunctionName(publicDec);
		if ((functionName != null) && (functionName instanceof ICPPASTConversionName))
			return true;
		return false;
	}
	
	/**
	 * Only a simple declaration whose specifier is an enumeration counts; every other member falls
	 * through to OTHER_TYPES.
	 */
	private boolean memberIsEnumeration(IASTDeclaration publicDec){
		if (publicDec instanceof IASTSimpleDeclaration)
			return (((IASTSimpleDeclaration)publicDec).getDeclSpecifier() instanceof IASTEnumerationSpecifier);
		return false;
	}
}
