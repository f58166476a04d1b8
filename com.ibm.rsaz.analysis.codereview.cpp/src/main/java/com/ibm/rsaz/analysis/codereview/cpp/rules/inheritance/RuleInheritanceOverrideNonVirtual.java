package com.ibm.rsaz.analysis.codereview.cpp.rules.inheritance;

import com.ibm.icu.text.Collator;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * RuleInheritanceOverrideNonVirtual This is the analysis for RuleInheritanceOverrideNonVirtual.
 */
public class RuleInheritanceOverrideNonVirtual extends AbstractAnalysisRule {

	/**
	 * These filters reduce the node list to class declarations, so the casts in the loops below
	 * hold for every entry.
	 */
	private static IRuleFilter [] classFilter = {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
		new ClassRuleFilter(true)
	}; 

	/**
	 * This is the analysis method. This will be called when the analysis is to be performed.
	 * The rule checks if there any functions in the derived class that hides a non-virtual function 
	 * in a base struct/class. The compilers do not complain about these declarations and so it should be
	 * noted. The rule goes through all the declared class/structs in body of the code and checks for any
	 * non-virtual functions in base class found. For each of the non-virtual functions found, a search is 
	 * done in the derived classes/structs for functions that have the same return type, function
	 * name and parameter types. For example, if there is a nonvirtual function "foo" defined in
	 * class A. If another class(derived class) B has a member function "foo" that hides "foo" from class A
	 * then it should be noted.
	 * 
	 * @param history Incoming history.
	 * 
	 */
	public void analyze(AnalysisHistory history) {
		
		CodeReviewResource resource = (CodeReviewResource)
		getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		
		if ( resource.getResourceType() == CodeReviewResource.CPP_RESOURCE ) {
			List<IASTNode> classList = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);
			//Iterate throug the class list and pick out all the base classes.
			List<IBinding> baseClasses = getBaseClasses(classList); 
			// Now iterate through the classes looking for non virtual functions that are in base classes. 

			for ( Iterator<IASTNode> iterator = classList.iterator(); iterator.hasNext(); ) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)iterator.next();
				ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
				// Membership uses the binding's equals. A class is treated as a base only if some
				// class in the list names it directly.
				if ( baseClasses.contains(classSpecifier.getName().resolveBinding() ) ) { // base class found
					List<IASTNode> nonVirtualClassFunctions = new ArrayList<IASTNode>(5);
					IASTDeclaration[] members = classSpecifier.getMembers();
				    for ( int iCtr = 0;iCtr < members.length; ++iCtr ) {
				    	// Every member that is neither virtual nor a visibility label is
				    	// collected, including data members. Entries without a function name or
				    	// specifier never match later, because their name or specifier stays
				    	// empty.
				    	if ( !ClassMembersHelper.memberIsVirtual(members[iCtr]) && !CPPASTVisibility.isInstanceOfCPPASTVisibility(members[iCtr]) ) {
				    		nonVirtualClassFunctions.add(members[iCtr]);
				    	}
				    }
				    // If the binding does not resolve, checkDerivedClasses finds no derived
				    // classes and reports nothing.
				    checkDerivedClasses(resource, history, classList, classSpecifier.getName().resolveBinding(), nonVirtualClassFunctions);
				}
			}
		}
	}
	
	/**
	 * getBaseClasses Method that collects all the base classes found within the scope of the code.
	 * @param classList Collection of all the classes declared within the body of the code.
	 * @return Resturns a list of all the base classes inside the code body.
	 */
	private List<IBinding> getBaseClasses(List<IASTNode> classList) {
		List<IBinding> baseClasses = new ArrayList<IBinding>(5);
		for (Iterator<IASTNode> iterator = classList.iterator(); iterator.hasNext();) {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) iterator
				.next();
			ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
			ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier [] baseSpecifiers = classSpecifier.getBaseSpecifiers();
			for ( int iCtr = 0; iCtr < baseSpecifiers.length; ++iCtr ) {
				baseClasses.add(baseSpecifiers[iCtr].getName().resolveBinding());
			}
		}
		return baseClasses;
	}
	
	/**
	 * checkDerivedClasses This method is used to collect all the derived classes and make a call to a helper method to check 
	 * if it contains any nonvirtual functions that hide base nonvirtual functions.
	 * @param resource Code Review resource.
	 * @param history Analysis history.
	 * @param classList All the classes present in the code
	 * @param baseClassBinding Binding of the base class
	 * @param nonVirtualClassFunctions All the non-virtual functions in the base class.
	 */
	private void checkDerivedClasses(CodeReviewResource resource, AnalysisHistory history, List<IASTNode> classList, IBinding baseClassBinding, List<IASTNode> nonVirtualClassFunctions) {
		// Only classes that name this base directly are checked. Indirect descendants are not
		// followed through intermediate classes.
		for (Iterator<IASTNode> iterator = classList.iterator(); iterator.hasNext();) {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) iterator
				.next();
			ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
			ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier [] baseSpecifiers = classSpecifier.getBaseSpecifiers();
			for ( int iCtr = 0; iCtr < baseSpecifiers.length; ++iCtr ) {
				if ( baseClassBinding != null )	{
					if ( baseClassBinding.equals(baseSpecifiers[iCtr].getName().resolveBinding() ) ) {
						// This runs once per matching base specifier. A class that lists the same
						// base twice is checked, and reported, twice.
						findMatchingOveridedFunctionsInClass(resource, history, nonVirtualClassFunctions, classSpecifier);
					}
				}
			}
		}
	}
	
	/**
	 * This is the helper method that accepts the derived class and the non-virtual functions defined in the base class.
	 * The method then checks if the derived class has any functions defined that are hiding a non-virtual function from the base class.
	 */
	private void findMatchingOveridedFunctionsInClass(CodeReviewResource resource, AnalysisHistory history, List<IASTNode> nonVirtualClassFunctions, ICPPASTCompositeTypeSpecifier classSpecifier ) {
		IASTDeclaration[] members = classSpecifier.getMembers();
		for ( int iCtr = 0; iCtr < members.length; ++iCtr ) {
			IASTParameterDeclaration derivedFuncParameters[] = ClassMembersHelper.getMemberFunctionParameters(members[iCtr]);
			//One we have the functions within the class, we compare their function names and return types. If they are the same, they may be hiding the non virtual function.
			// We compare the parameters to see if they are matching or not.
			IASTName memberFunctionName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
			IASTDeclSpecifier memberFunctionSpecifier = ClassMembersHelper.getMemberFunctionSpecifier(members[iCtr]);
			
			// Members without a function name or decl specifier, such as visibility labels, are
			// skipped.
			if ( memberFunctionName != null && memberFunctionSpecifier != null ) {
				
				String derivedFuncName = memberFunctionName.getRawSignature();
				String derivedFuncSpec = memberFunctionSpecifier.getRawSignature();
				for ( Iterator<IASTNode> it = nonVirtualClassFunctions.iterator(); it.hasNext(); ) {
					IASTDeclaration dec = (IASTDeclaration)it.next();
					// There is no break, so one derived member can be reported once for each base
					// function it matches.
					if ( declarationIsOverridingFunction(dec, derivedFuncSpec, derivedFuncName, derivedFuncParameters) ) {
						//Code Review Issue is generated in the resource for this component.
						resource.generateResultsForASTNode(this, history.getHistoryId(), members[iCtr]);
					}
				}
			}
		}
	}
	
	/**
	 * declarationIsOverridingFunction This is a helper method that takes the declarations (base and derived) to ensure that
	 * a) Its the same function name.
	 * b) the same return type.
	 * c) the parameters match.
	 */
	private boolean declarationIsOverridingFunction( IASTDeclaration dec, String derivedFuncSpec, String derivedFuncName, IASTParameterDeclaration derivedFuncParameters[] ) {
		// The empty defaults let a base declaration without a name or specifier be compared as
		// text. Such a declaration matches only if the derived strings are empty as well.
		String baseFuncSpec = "";
		String baseFuncName = "";
		IASTParameterDeclaration [] baseFuncParameters = ClassMembersHelper.getMemberFunctionParameters(dec);
		IASTDeclSpecifier memberFunctionSpecifier = ClassMembersHelper.getMemberFunctionSpecifier(dec);
		if ( memberFunctionSpecifier != null ) {
			baseFuncSpec = memberFunctionSpecifier.getRawSignature();
		}
		IASTName memberFunctionName = ClassMembersHelper.getMemberFunctionName(dec);
		if ( memberFunctionName != null ) {
			baseFuncName = memberFunctionName.getRawSignature();
		}
		// The specifier is compared as whole raw text, so qualifiers such as "static" or "const"
		// must match exactly. Checking the count first keeps the per-parameter loop within both
		// arrays.
		if ( baseFuncParameters.length == derivedFuncParameters.length && Collator.getInstance().equals(baseFuncName,derivedFuncName) && Collator.getInstance().equals(baseFuncSpec,derivedFuncSpec)) {
			
			//Check if the parameters match
			for ( int iCtr = 0; iCtr < baseFuncParameters.length; ++iCtr ) {
				// As in parameterTypesMatch, only the decl specifier text is compared. Pointer and
				// reference differences do not stop a match.
				if (!Collator.getInstance().equals(baseFuncParameters[iCtr].getDeclSpecifier().getRawSignature(),derivedFuncParameters[iCtr].getDeclSpecifier().getRawSignature())){
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
