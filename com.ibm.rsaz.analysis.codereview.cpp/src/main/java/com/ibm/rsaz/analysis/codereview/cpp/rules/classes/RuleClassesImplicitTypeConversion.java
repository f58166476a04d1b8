/*
 * Reports every class member that allows implicit conversion: conversion operators, and
 * constructors that can be called with one argument and are not declared explicit. analyze takes
 * the declarations of a C++ compilation unit, narrows them with the static filter pair to class
 * definitions, and runs each member through isTypeConversionOperator and then
 * isSingleArgumentConversionConstructor. A hit on either test reports that member node.
 * functionIsExplicit supports the constructor test by reading the explicit flag from the member's
 * decl specifier.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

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

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConversionName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTDeclSpecifier;

/**
 * 
 * RuleClassesImplicitTypeConversion:
 * Check for implicit type conversion methods.<br/>
 * Type conversion operators and single-argument constructors that are not declared as <code>explicit</code> are reported.
 *
 */
public class RuleClassesImplicitTypeConversion extends AbstractAnalysisRule {
	
	/**
	 * The loop in analyze casts each remaining node to IASTSimpleDeclaration and its specifier to
	 * ICPPASTCompositeTypeSpecifier, so these filters must first narrow the list to simple
	 * declarations that define a class.
	 */
	private static IRuleFilter classFilter[] = {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), // Find simple declarations
		new ClassRuleFilter(true) // Find class definitions
	};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)this.getProvider().getProperty(history.getHistoryId(),"codereview.cpp.resource"); //$NON-NLS-1$

		// Resources of any other type produce no results.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
		{
			// composite type specifiers
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

			ASTHelper.satisfy(classList, classFilter);

			for(Iterator<IASTNode> it = classList.iterator(); it.hasNext(); ) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				ICPPASTCompositeTypeSpecifier classSpecifier = 
					(ICPPASTCompositeTypeSpecifier) sdec.getDeclSpecifier();


				IASTDeclaration[] members = classSpecifier.getMembers();
				
				// The || short-circuits, so a conversion operator skips the constructor test and
				// each member is reported at most once.
				for(int iCtr = 0; iCtr < members.length; iCtr++) {
					// check if any function is recognized as a type conversion
					// operator or a non-explicit single argument constructor
					if(isTypeConversionOperator(members[iCtr]) || isSingleArgumentConversionConstructor(classSpecifier.getName(), members[iCtr])) 
						resource.generateResultsForASTNode(this, history.getHistoryId(), members[iCtr]);
				}
			}
		}
	}

	private boolean isTypeConversionOperator(IASTDeclaration declaration) {
		IASTName functionName = ClassMembersHelper.getMemberFunctionName(declaration);

		// CDT gives "operator T" functions an ICPPASTConversionName, so the node type of the name
		// alone identifies a conversion operator; members without a function name return false.
		if(functionName != null && functionName instanceof ICPPASTConversionName) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private boolean isSingleArgumentConversionConstructor(IASTName className, IASTDeclaration member) {
		if(ClassMembersHelper.memberIsConstructor(member)) {
			IASTParameterDeclaration[] parameters = 
				ClassMembersHelper.getMemberFunctionParameters(member);
			// Example: Foo(int a, int b = 0) has two parameters, passes this check, and is
			// reported unless explicit, because only its first parameter lacks a default.
			if(parameters.length >= 1) { // may have more arguments but they must be initialized
				// Check if the constructor is explicit.
				if(functionIsExplicit(member)) {
					return false;
				}
				
				// Check if the constructor is a copy constructor.
				IASTDeclSpecifier declSpecifier = parameters[0].getDeclSpecifier();
				
				// A first parameter whose named type resolves to this class, as in Foo(const
				// Foo&), marks a copy constructor, which is not reported; if the class name has no
				// binding this check is skipped.
				IBinding binding = className.resolveBinding();
				
				if(declSpecifier instanceof IASTNamedTypeSpecifier &&
						binding != null) {
					if(binding.equals(((IASTNamedTypeSpecifier) declSpecifier).getName().resolveBinding())) {
						return false;
					}
				}
				
				
				// The remaining arguments must all have initializers, otherwise this is not a conversion constructor
				for(int iCtr = 1; iCtr < parameters.length; iCtr++) {
					// Any later parameter without a default value means the constructor cannot be
					// called with a single argument.
					IASTInitializer initializer = parameters[iCtr].getDeclarator().getInitializer();
					if(initializer == null) {
						return false;
					}
				}
				
				return true;
			}
		}
		
		// Non-constructors and constructors with no parameters are never reported by this test.
		return false;
	}
	
	private boolean functionIsExplicit(IASTDeclaration member) {
		IASTDeclSpecifier declSpecifier = null;
		// Both a bare declaration and an inline definition carry the decl specifier where explicit
		// is written; any other member kind leaves it null and counts as not explicit.
		if(member instanceof IASTSimpleDeclaration) {
			declSpecifier = ((IASTSimpleDeclaration) member).getDeclSpecifier();
		}
		else if(member instanceof IASTFunctionDefinition) {
			declSpecifier = ((IASTFunctionDefinition) member).getDeclSpecifier();
		}
		
		if(declSpecifier instanceof ICPPASTDeclSpecifier) {
			return ((ICPPASTDeclSpecifier)declSpecifier).isExplicit();
		}
		else {
			return false;
		}
	}
}
