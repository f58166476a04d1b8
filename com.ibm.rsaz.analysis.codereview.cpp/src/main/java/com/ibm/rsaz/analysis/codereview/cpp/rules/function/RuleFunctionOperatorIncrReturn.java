package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.OperatorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;

/**
 * RuleFunctionOperatorIncrReturn implements the logic required to
 * generate results for the rule
 * ("Overloaded increment or decrement operator dont return right type")
 */
public class RuleFunctionOperatorIncrReturn extends AbstractAnalysisRule {

	// Overloaded operators to check
	private static final String[] CHECK_OPERATORS = {"++","--"};

	// Filters to use to identify functions who have oveloaded the above operators
	private static IRuleFilter[] operatorFilters = 
	{
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
		new OperatorFunctionDefinitionRuleFilter(CHECK_OPERATORS, true)
	};

	/**
	 * This method is called for all C++ resources
	 * The parameter determines the resource upon which to perform to analysis
	 */
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		// Only resources of type 0 are analyzed
		if ( resource.getResourceType() != CodeReviewResource.CPP_RESOURCE )
			return;

		// The list is filtered in place by satisfy, so only definitions passing both filters (node
		// type 40 and a ++ or -- operator) reach the loop below; the cast to
		// IASTFunctionDefinition depends on that.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, operatorFilters);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition)it.next();
			IASTFunctionDeclarator declarator = currentfunc.getDeclarator();
			if ( declarator instanceof ICPPASTFunctionDeclarator ) {
				ICPPASTFunctionDeclarator cppdeclare = (ICPPASTFunctionDeclarator)declarator;
				IASTParameterDeclaration[] parameters = cppdeclare.getParameters();
				// No parameters means the prefix form; the postfix form carries a dummy int
				// parameter, so any non-zero count is treated as postfix.
				if ( !returnValueIsCorrectType(currentfunc, parameters.length==0) )
					resource.generateResultsForASTNode(this,history.getHistoryId(), currentfunc);
			}
		}
	}

	/**
	 * Analyze the current function for denoted return value types
	 */
	private boolean returnValueIsCorrectType(IASTFunctionDefinition currentfunc, boolean prefix) {
		IASTFunctionDeclarator declarator = currentfunc.getDeclarator();
		IASTDeclSpecifier declSpecifier = currentfunc.getDeclSpecifier();
		IBinding returnNameBinding = null;

		// Prefix must return exactly one reference operator, e.g. "Bob& operator++()"; "Bob* " or
		// "Bob&*" both fail here.
		if ( prefix ) {
			// Prefix operator = return value must be a reference
			IASTPointerOperator[] pointerOperators = declarator.getPointerOperators();

			// If the function doesnt contain any pointer operators or more than
			// one one them then it cannot match the reference type we require
			if ( pointerOperators.length!=1 || 
					!(pointerOperators[0] instanceof ICPPASTReferenceOperator) )
				return false;
		}
		else {
			// Postfix operator = return value must be a 'const  object'
			if     ( !declSpecifier.isConst() ) 
				return false;
		}

		// If this is a function to create a new class type then it will have a
		// named value for it's return type ==========================================
		if ( declSpecifier instanceof ICPPASTNamedTypeSpecifier ) {				
			// Only a named return type yields a binding; for a built-in return type
			// returnNameBinding stays null and every later branch returns false.
			ICPPASTNamedTypeSpecifier newClass = (ICPPASTNamedTypeSpecifier)declSpecifier;
			IASTName icppName = newClass.getName();
			returnNameBinding = icppName.resolveBinding();
		}

		// In C++ a function definition can be declared statically with a class
		// by using the syntax:
		// <ReturnValue> <Class>::<Operator><Parameters>
		// Extract the Class and compare it with the return value narrowed to a 
		// class as an additional test
		IASTName fName = declarator.getName();
		// For "Bob Bob::operator++()" the first name part is the class, so names[0] is compared
		// with the return type binding.
		if ( fName instanceof ICPPASTQualifiedName ) 
		{
			ICPPASTQualifiedName cppName = (ICPPASTQualifiedName)fName;
			org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = cppName.getAllSegments(); 

			// Always test for success bfore returning
			if 	( (returnNameBinding!=null) && 
					(returnNameBinding.equals(names[0].resolveBinding())) 
			) 
				return true;
			// A qualified name whose first part differs from the return type is a failure even if
			// the parent check below would have passed.
			return false;
		}

		// This operator is declared inside a class with it's definition using the
		// operator keyword, e.g.
		// class Bob { 
		//    Bill  operator++();
		// }
		// operator++ does not contain qualified name
		// but it's parent is a class specifier
		IASTNode parent = currentfunc.getParent();
		// Inline member definition inside the class body: the enclosing class name supplies the
		// binding to compare against.
		if ( parent instanceof ICPPASTCompositeTypeSpecifier  ) 
		{
			// Always test for success before returning
			if 	( (returnNameBinding!=null) &&
					(returnNameBinding.equals (
							((ICPPASTCompositeTypeSpecifier)parent).getName().resolveBinding() ))
			)	
				return true;
			// Free functions that are neither qualified nor inside a class fall through to false,
			// so they are always reported.
			return false;
		}

		// If we couldnt identify the relationship between the function and the valid
		// return type then flag an exception result up
		return false;
	}
}
