package com.ibm.rsaz.analysis.codereview.cpp.rules.inheritance;

import com.ibm.icu.text.Collator;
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
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * RuleInheritanceOverrideDefaultParameter This rule is responsible for
 * detecting when the default parameters of a virtual function have been
 * redefined in the inheriting class.
 * 
 */
public class RuleInheritanceOverrideDefaultParameter extends
		AbstractAnalysisRule {

	/**
	 * These filters reduce the node list to the class declarations the loop below casts without
	 * checking.
	 */
	private static IRuleFilter[] classFilter = {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter(true) };

	/**
	 * This is the analysis method. This will be called when the analysis is to
	 * be performed.
	 * 
	 * @param history
	 *            Incoming history.
	 * 
	 */
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource
					.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

			ASTHelper.satisfy(classList,classFilter);

			for (Iterator<IASTNode> iterator = classList.iterator(); iterator.hasNext();) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) iterator
				.next();
				ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier) sdec
				.getDeclSpecifier();
				
				// Only classes with at least one base can redefine an inherited default, so all
				// other classes are skipped.
				if ( classIsADerivedClass(classSpecifier) ) {
					IASTDeclaration[] members = classSpecifier.getMembers();
					// Every member is paired with every direct base. A member that matches a
					// virtual function in two bases produces two results.
					for (int iCtr = 0; iCtr < members.length; ++iCtr) {
						ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] baseSpecifiers = classSpecifier.getBaseSpecifiers();
						for ( int jCtr = 0; jCtr < baseSpecifiers.length; ++jCtr ) {
							// Null means the member is not a named function or no function in this
							// base has the same name and parameter types.
							IASTDeclaration baseFunctionDec = getOverridedVirtualFunction(resource, baseSpecifiers[jCtr], members[iCtr]);
							if ( baseFunctionDec != null  ) {
								// Both conditions must hold. The base function must be virtual,
								// and some parameter position must have a default in both the base
								// and the derived function.
								if (ClassMembersHelper.memberIsVirtual(baseFunctionDec) && derivedFunctionRedefinesDefaultParam(baseFunctionDec,members[iCtr]))
									resource.generateResultsForASTNode(this, history.getHistoryId(),
											members[iCtr]);
							}
						}
					}
				}
			}
		}

	}
	
	
	
	/**
	 * This helper method is used to discover the base class function that the derived function overrides.
	 * the method will compare all of the function names and parameter types between the derived function and the list
	 * of functions of the base class.
	 * @param resource Code Review Resource 
	 * @param baseSpecifier the class where the derived functions parent is located
	 * @param derivedFunction the function located within the derived class 
	 * @return IASTDeclaration if overrided Function is found, null if nothing is found
	 */
	private IASTDeclaration getOverridedVirtualFunction(CodeReviewResource resource,
			ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier baseSpecifier, IASTDeclaration derivedFunction) {
		IASTName functionName = ClassMembersHelper
				.getMemberFunctionName(derivedFunction);
		if (functionName == null) {
			return null;
		}
		
		List list = ClassMembersHelper.getMemberFunctionsOfClass(
				resource, baseSpecifier.getName().resolveBinding(),
				false);
		
		// The first base function whose name and parameter types match is returned. Any later
		// overloads that would also match are ignored.
		for (Iterator it = list.iterator(); it.hasNext();) {
			IASTDeclaration baseFuncDec = (IASTDeclaration) it.next();
			IASTName fName = ClassMembersHelper
					.getMemberFunctionName(baseFuncDec);
			if (fName == null) {
				continue;
			}
			// Names are compared as raw source text with the default-locale Collator, so a
			// qualified or differently spelled name does not match.
			if (Collator.getInstance().equals(
					functionName.getRawSignature(),fName.getRawSignature()) 
					&& parameterTypesMatch(ClassMembersHelper.getMemberFunctionParameters(baseFuncDec),ClassMembersHelper.getMemberFunctionParameters(derivedFunction))) {

					return baseFuncDec;
			}
		}
		return null;
	}
	
	/**
	 * This method is used to help determine if the default parameters of a derived class have been redefined from the inherited base class.
	 * @param baseFunctionDec Parameter that is passed in is the declaration of the base function
	 * @param derivedFuncDec Parameter that is passed in is the declaration of the derived function
	 * @return True if the default parameter has been re-declared from base, false otherwise.
	 */
	private boolean derivedFunctionRedefinesDefaultParam(IASTDeclaration baseFunctionDec, IASTDeclaration derivedFuncDec) {
		
		IASTParameterDeclaration baseParams[] = ClassMembersHelper.getMemberFunctionParameters(baseFunctionDec);
		
		
		IASTParameterDeclaration derivedParams[] = ClassMembersHelper.getMemberFunctionParameters(derivedFuncDec);
		
		// Indexing derivedParams by the base index depends on the caller.
		// getOverridedVirtualFunction only returns a match when parameterTypesMatch has confirmed
		// the two lengths are equal.
		for ( int iCtr = 0; iCtr < baseParams.length; ++iCtr ) {
			IASTInitializer  baseInit= baseParams[iCtr].getDeclarator().getInitializer();
			IASTInitializer  derivedInit = derivedParams[iCtr].getDeclarator().getInitializer();
			// Only the presence of a default is tested, not its value. Repeating the same default
			// in the derived function is still reported. A default in only one of the two
			// functions is not reported.
			if ( baseInit != null && derivedInit != null ) { 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares the parameter lists by count and by the raw signature of each parameter's type.
	 */
	private boolean parameterTypesMatch(IASTParameterDeclaration baseParams[], IASTParameterDeclaration derivedParams[]) {
			// Different counts never match, so a function with an extra parameter is treated as an
			// overload, not an override.
			if ( baseParams.length != derivedParams.length ) {
				return false;
			}
			for ( int iCtr = 0; iCtr < baseParams.length; ++iCtr ) {
				// Only the decl specifier text is compared, and pointer and reference declarators
				// are not part of it. For example, "int* p" and "int p" both compare as "int" and
				// match.
				if (!Collator.getInstance().equals(baseParams[iCtr].getDeclSpecifier().getRawSignature(),derivedParams[iCtr].getDeclSpecifier().getRawSignature())){
					return false;
				}
			}
			return true;
	}
	/**
	 * this will find out if the class that this rule is working on is a derived class (inherited), if the classIsADerivedClass method returns false then this rule will not be applied to the class.
	 * this is because a derived class case is required to fire the review comment.
	 * @param classSpecifier The Class declaration sepcifer that will be tested to see if its a derived class or not
	 * @return True if it is a derived class, false otherwise
	 */
	private boolean classIsADerivedClass( ICPPASTCompositeTypeSpecifier classSpecifier ) {
		ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] baseSpecifiers = classSpecifier.getBaseSpecifiers();
		
		
		if ( baseSpecifiers.length >  0 ) {
			return true;
		}
		else {
			return false;
		}
		
	}
	

}
