package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/*
   Reports friends and member functions that use no private or protected
   members of the class and so could be non-member functions.
 */ 

public class RuleClassesNonMember extends AbstractAnalysisRule {

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) 
		{
			List<IASTNode> classList = resource.getTypedNodeList(resource
					.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);

			for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) sdec
						.getDeclSpecifier();
				IBinding classNameBinding = classSpec.getName()
						.resolveBinding();
				IASTDeclaration[] members = classSpec.getMembers();
				/*
				 * Initially collect private members of the class
				 */
				List privateMembers = ClassMembersHelper
						.getMembersListWithVisibility(members,
								CPPASTVisibility.v_private, true);
				// Also store protected members of the class for later
				// comparison.
				List protectedMembers = ClassMembersHelper
						.getMembersListWithVisibility(members,
								CPPASTVisibility.v_protected, true);

				// Virtual members, constructors and destructors are skipped because they cannot
				// become non-member functions.
				for (int iCtr = 0; iCtr < members.length; iCtr++) 
				{

					/*
					 * Case 1 : If the member is friend function then get
					 * definitions of functions that are declared as friend and
					 * see if these definitions reference same class private or
					 * protected members
					 */
					if (ClassMembersHelper.memberIsFriendDeclaration(members[iCtr]))
					{
						// A friend is reported only when its definition can be found and it
						// touches neither the private nor the protected members.
						IASTFunctionDefinition fDef = RulesHelper.getDefinitionOfFucntionDeclared(
								resource, classNameBinding,
								(IASTSimpleDeclaration) members[iCtr]);
						/*
						 * Report the friend when its definition is found and
						 * it references neither private nor protected members
						 */
						if (fDef != null)
							if (!friendRefersToPrivateMembersOfClass(resource,
									fDef, classNameBinding, privateMembers))
								if (!friendRefersToPrivateMembersOfClass(
										resource, fDef, classNameBinding,
										protectedMembers))
									resource.generateResultsForASTNode(this,
											history.getHistoryId(),
											members[iCtr]);
					}
					/*
					 * Case 2 : Other members that are not virtual,
					 * constructors or destructors; their definition may be
					 * inline or elsewhere
					 */
					else if (!ClassMembersHelper.memberIsVirtual(members[iCtr])
							&& !ClassMembersHelper.memberIsConstructor(members[iCtr])
							&& !ClassMembersHelper.memberIsDestructor(members[iCtr]))
					{
						// A member is reported only when its definition can be found, whether
						// inline or separate, and its body uses no private or protected member by
						// plain name.
						IASTFunctionDefinition fDef = getMemberFunctionDefinition(
								resource, classNameBinding, members[iCtr]);
						/*
						 * Report the member when its definition is found and
						 * it references neither private nor protected members
						 */
						if (fDef != null)
							if (!memberFunctionRefersToPrivateMembersOfClass(
									resource, fDef, privateMembers))
								if (!memberFunctionRefersToPrivateMembersOfClass(
										resource, fDef, protectedMembers))
									resource.generateResultsForASTNode(this,
											history.getHistoryId(),
											members[iCtr]);
					}
				} // for
			} // for
		}
	}

	/**
	 * Checks whether the friend function body accesses one of the given
	 * members through a variable of the class type.
	 */
	private boolean friendRefersToPrivateMembersOfClass(
			CodeReviewResource resource, IASTFunctionDefinition fDef,
			IBinding classNameBinding, List privateMembers) {
		// Only field references whose owner is a named variable of this class's type count; access
		// through pointers, calls or other expressions is not seen.
		List<IASTNode> refList = resource.getTypedNodeList(fDef.getBody(),
				CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(refList, fieldRef);
		for (Iterator<IASTNode> it2 = refList.iterator(); it2.hasNext();) {
			IASTFieldReference fieldReference = (IASTFieldReference) it2.next();
			IASTExpression fieldOwner = fieldReference.getFieldOwner();
			// Expression is an identifier(a variable)
			if (fieldOwner instanceof IASTIdExpression) {
				IASTDeclarator varDec = RulesHelper.getDeclaratorOfVariable(
						resource, ((IASTIdExpression) fieldOwner).getName(),
						false);
				IASTDeclSpecifier parentSpec = RulesHelper
						.getDeclSpecifierOfParentDeclaration(varDec);
				// A null class binding means no owner can match, so the friend counts as using no
				// members.
				if (parentSpec != null
						&& parentSpec instanceof IASTNamedTypeSpecifier
						&& classNameBinding != null
						&& classNameBinding
								.equals(((IASTNamedTypeSpecifier) parentSpec)
										.getName().resolveBinding())) {
					if (privateMembers.contains(fieldReference.getFieldName()
							.resolveBinding()))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches unqualified identifiers only, so members reached through this-> or a field reference
	 * are not counted.
	 */
	private boolean memberFunctionRefersToPrivateMembersOfClass(
			CodeReviewResource resource, IASTFunctionDefinition fDef,
			List privateMembers) {
		List<IASTNode> refList = resource.getTypedNodeList(fDef.getBody(),
				CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(refList, idExpFilter);
		for (Iterator<IASTNode> it2 = refList.iterator(); it2.hasNext();) {
			IASTIdExpression idExp = (IASTIdExpression) it2.next();
			if (privateMembers.contains(idExp.getName().resolveBinding()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the definition of a declared member, the member itself if it is defined inline, or
	 * null for any other kind of declaration.
	 */
	private IASTFunctionDefinition getMemberFunctionDefinition(
			CodeReviewResource resource, IBinding classNameBinding,
			IASTDeclaration member) 
	{
		if (member instanceof IASTSimpleDeclaration)
		{
			IASTFunctionDefinition ret = RulesHelper.getDefinitionOfFucntionDeclared(resource, classNameBinding, (IASTSimpleDeclaration) member);
			return ret;
		}
		else if (member instanceof IASTFunctionDefinition) 
		{
			return (IASTFunctionDefinition) member;
		} 
		else
			return null;
	}

	/**
	 * Filter that keeps the class declarations
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter(true) };
	/**
	 * These two are instance filters, unlike the static class filter, but they keep no state
	 * between calls.
	 */
	ASTNodeTypeRuleFilter fieldRef = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTFieldReference, true);
	ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTIdExpression, true);
}
