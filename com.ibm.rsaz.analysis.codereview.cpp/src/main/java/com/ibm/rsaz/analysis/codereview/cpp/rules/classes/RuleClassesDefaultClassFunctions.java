package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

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

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;

/**
 * 
 * RuleClassesDefaultClassFunctions:
 * Check default member functions are implemented. <br/>
 * If one or more of the following member functions are not found in a class, the rule generates a warning: <br/>
		constructor taking no arguments <br/>
		copy constructor <br/>
		assignment operator <br/>
		destructor
 * 
 */
public class RuleClassesDefaultClassFunctions extends AbstractAnalysisRule {

	/**
	 * The trimmed "operator" plus "=" gives "operator=" with no space, so only a raw name written
	 * without a space between the keyword and the symbol is counted.
	 */
	private static final String OPERATOR_EQ = "operator ".trim() + "="; //$NON-NLS-1$ //$NON-NLS-2$

	private static IRuleFilter classFilter[] = {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), // Find simple declarations
		new ClassRuleFilter(true) // Find class definitions
	};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)this.getProvider().getProperty(history.getHistoryId(),"codereview.cpp.resource"); //$NON-NLS-1$

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
		{
			// composite type specifiers
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

			ASTHelper.satisfy(classList, classFilter);

			for(Iterator<IASTNode> it = classList.iterator(); it.hasNext(); ) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				IASTCompositeTypeSpecifier classSpecifier = 
					(IASTCompositeTypeSpecifier) sdec.getDeclSpecifier();


				// The four functions are counted, not tracked one by one, so two matches of the
				// same kind, such as two assignment operator overloads, can make up for a missing
				// one and hide the warning.
				if(getNumberOfDefaultFunctionsInClass(classSpecifier) < 4)
					resource.generateResultsForASTNode(this, history.getHistoryId(), classSpecifier.getName());
			}
		}
	}

	private int getNumberOfDefaultFunctionsInClass(IASTCompositeTypeSpecifier classSpecifier) {
		IASTDeclaration[] members = classSpecifier.getMembers();
		int functionCounter = 0;
		for(int iCtr = 0; iCtr < members.length; iCtr++) {
			/*
			 * There are four functions that need to be declared:
			 * 1: default constructor
			 * 2: copy constructor
			 * 3: assignment operator
			 * 4: destructor
			 */
			boolean recognizedFunction = false;
			// default constructor and copy constructor are constructors
			// the copy constructor takes only one argument
			// it is of the type of the class
			IASTName fName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
			if(fName != null) {
				// The assignment check uses only the raw text and needs no binding, so it runs
				// before the binding is resolved.
				if(isAssignOperator(fName)) {
					functionCounter++;
					recognizedFunction = true;
				}

				IBinding binding = fName.resolveBinding();
				// Each member is counted at most once; the recognizedFunction flag stops later
				// checks once one has matched.
				if(! recognizedFunction && isDestructor(binding)) {
					functionCounter++;
					recognizedFunction = true;
				}

				if(! recognizedFunction && isDefaultConstructor(fName, binding)) {
					functionCounter++;
					recognizedFunction = true;
				}
				// A copy constructor is counted only when its single parameter names the class
				// itself through a named type specifier whose binding equals the class binding; if
				// the class name has no binding, nothing is counted here.
				if(! recognizedFunction &&isCopyConstructor(fName, binding, classSpecifier.getName())) {
					functionCounter++;
				}
			}
		}

		return functionCounter;
	}

	/**
	 * Collator equality compares by locale rules, so text that differs only in ways the collator
	 * ignores can still match.
	 */
	private boolean isAssignOperator(IASTName fName) {
		// heuristic: compare the raw name with "operator="
		return Collator.getInstance().equals(OPERATOR_EQ, fName.getRawSignature());
	}

	private boolean isDestructor(IBinding binding) {
		if(binding instanceof ICPPMethod) {
			try {
				return ((ICPPMethod)binding).isDestructor();
			}
			catch( Exception e) {
				return false;
			}
		}
		else {
			return false;
		}
	}

	private boolean isDefaultConstructor(IASTName name, IBinding binding) {
		if(binding instanceof ICPPConstructor) {
			IASTNode parent = name.getParent();
			if(parent instanceof ICPPASTFunctionDeclarator) {
				IASTParameterDeclaration[] parameters = 
					((ICPPASTFunctionDeclarator) parent).getParameters();
				// Constructors whose parameters all have defaults are not counted here; only an
				// empty parameter list qualifies.
				if(parameters.length == 0) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		return false;
	}

	private boolean isCopyConstructor(IASTName name, IBinding binding, IASTName className) {
		if(binding instanceof ICPPConstructor) {
			IASTNode parent = name.getParent();
			if(parent instanceof ICPPASTFunctionDeclarator) {
				IASTParameterDeclaration[] parameters = 
					((ICPPASTFunctionDeclarator) parent).getParameters();
				if(parameters.length == 1) {
					IBinding classNameBinding = className.resolveBinding();

					IASTDeclSpecifier declSpecifier = 
						parameters[0].getDeclSpecifier();
					
					if(declSpecifier instanceof IASTNamedTypeSpecifier &&
							classNameBinding != null) {
						return classNameBinding.equals(
								((IASTNamedTypeSpecifier) declSpecifier).getName().resolveBinding());
					}
				}
			}
		}
		// if we get here for any reason, we treat this as not being a copy constructor
		return false;
	}	
}
