package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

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
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * RuleFunctionOverloadPointerAndNumber implements the logic required to
 * generate results for the rule
 * ("Avoid over loading functions with pointers and numbers ")
 */
public class RuleFunctionOverloadPointerAndNumber extends AbstractAnalysisRule {

	/**
	 * Keeps node type 85 declarations that ClassRuleFilter accepts; analyze casts each survivor's
	 * specifier to a composite type.
	 */
	private static IRuleFilter[] classFilter = {	
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter (true),
	};

	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		// Only resources of type 0 are analyzed
		if ( resource.getResourceType() != CodeReviewResource.CPP_RESOURCE )
			return;

		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

		ASTHelper.satisfy(classList, classFilter);

		/*
		 ** Extract the list of all classes defined in this source file
		 */
		Iterator<IASTNode> it = classList.iterator();
		while (it.hasNext()) {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
			IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();

			/*
			 ** Process the members into a list and then process the
			 ** methods against each other.
			 */
			IASTDeclaration[] members = classSpec.getMembers();
			List<IASTNode> membersList = ClassMembersHelper.astNodeArrayToList(members);

			Iterator<IASTNode> it2 = membersList.iterator();
			while (it2.hasNext()) {

				IASTDeclaration memberToCheck = (IASTDeclaration)it2.next();
				// membersList still contains memberToCheck at this point, so the member is
				// compared with itself too; a parameter cannot be both pointer and number, so that
				// comparison never reports.
				checkFunctions(history,resource, membersList, memberToCheck);
				// Removing the member after checking it means each pair is compared once: later
				// members are only checked against those after them, and a member is never
				// compared with itself after removal.
				it2.remove();
			}
			// Process the next class in this resource
		}

	}

	private void checkFunctions(AnalysisHistory history, CodeReviewResource resource, List<IASTNode> members, IASTDeclaration memberToCheck)
	{
		IASTName fName = ClassMembersHelper.getMemberFunctionName(memberToCheck);
		IASTParameterDeclaration[] parameters = ClassMembersHelper.getMemberFunctionParameters(memberToCheck);

		/*
		 ** If this node has no name or no parameters then it cannot be a method
		 */
		if ((fName == null) || (parameters.length == 0)) {
			// Parameterless members cannot overload on a pointer versus number parameter, so they
			// are skipped.
			return;
		}

		/*
		 * Now that we have a function, check it against the remaining members
		 * with the same name and compare their parameters.
		 */

		String checkFunctionName = fName.getRawSignature();
		int stop = 0;

		boolean foundResult = false;
		Iterator<IASTNode> it = members.iterator();
		while (it.hasNext()) {

			IASTDeclaration member = (IASTDeclaration)it.next();

			IASTName functionName = ClassMembersHelper.getMemberFunctionName(member);
			if ((functionName != null) &&
					(Collator.getInstance().equals(checkFunctionName, functionName.getRawSignature()))) {
				IASTParameterDeclaration[] functionParameters = ClassMembersHelper.getMemberFunctionParameters(member);


				// Only the shared prefix of the two parameter lists is compared, e.g. lengths 3
				// and 1 compare just position 0.
				if (functionParameters.length > parameters.length) {
					stop = parameters.length;	
				}
				else {
					stop = functionParameters.length;
				}

				for (int jCtr=0; jCtr<stop; jCtr++) {

					/*
					 ** Check if we have over loading of a pointer and numerical type.
					 */

					if (numericalTypeOverridingPointer(functionParameters[jCtr], parameters[jCtr])) {
						// The result is attached to memberToCheck, not to the other overload, and
						// at most one result is produced per member because both loops stop.
						resource.generateResultsForASTNode(this, history.getHistoryId(), memberToCheck);
						foundResult = true;
						break;
					}

				}

			}
			if (foundResult) {
				break; // out of while loop
			}
		}


	}

	private boolean numericalTypeOverridingPointer(IASTParameterDeclaration declaration, IASTParameterDeclaration declaration2) {
		if ((declarationIsPointer(declaration) && declarationIsNumericalType(declaration2)) ||
			(declarationIsPointer(declaration2) && declarationIsNumericalType(declaration))) {
				return true;
		}
		return false;
	}


	/*
	 * return if the declaration is a numerical decl specifier
	 */
	private boolean declarationIsNumericalType(IASTParameterDeclaration declaration) {
		IASTDeclSpecifier spec = declaration.getDeclSpecifier();
		if (spec instanceof IASTSimpleDeclSpecifier) {
			// Counts as numeric when the simple type is int or the specifier is long; char, float,
			// double or short without int are not numeric here.
			if (((IASTSimpleDeclSpecifier) spec).getType() != IASTSimpleDeclSpecifier.t_int && !((IASTSimpleDeclSpecifier) spec).isLong()) {
					return false; 
			}
		}
		else {
			return false;
		}
		return true;
	}

	/*
	 * return if the declaration is a pointer
	 */
	private boolean declarationIsPointer(IASTParameterDeclaration declaration) {
		
		// Any pointer operator counts, so a reference parameter such as "int&" is treated as a
		// pointer too.
		if (declaration.getDeclarator().getPointerOperators().length > 0) {
			return true;
		}
		return false;
	}

}
