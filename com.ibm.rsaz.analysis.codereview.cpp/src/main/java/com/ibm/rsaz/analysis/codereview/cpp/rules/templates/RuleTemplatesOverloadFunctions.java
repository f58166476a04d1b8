/*
 * Flags member functions of template classes that share a name with another member and differ only
 * in ways this rule treats as overloading. analyze takes the compilation unit's simple
 * declarations that the template-class filter accepts. It reads the template parameters from the
 * enclosing template declaration and the members from the class specifier, and hands both to
 * flagOverloadedFunctions. That method compares every pair of members through functionOverrides,
 * which relies on isFunction, isTemplateParam and isConstFunction. It then reports each member
 * that matched at least once.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.templates;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.TemplateClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTSimpleTypeTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;

/**
 * Rule that finds occurrences of member functions with overloaded versions in
 * template classes.
 * 
 */
public class RuleTemplatesOverloadFunctions extends AbstractAnalysisRule {

	/**
	 * A node must pass both filters: it must be a simple declaration and the template-class filter
	 * must accept it.
	 */
	private static IRuleFilter[] templateClassFilter = {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new TemplateClassRuleFilter(true) };

	/**
	 * Searches for &quot;Function with many overloaded versions&quot;
	 * violations. Each violation is reported as a result for the offending
	 * member declaration.
	 * 
	 * @param history
	 *            The handler to a com.ibm.rsaz.analysis.core.history.AnalysisHistory
	 *            structure
	 * 
	 * 
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");
		List<IASTNode> classList;
		int resourceType = resource.getResourceType();
		// Any resource whose type is not 0 is skipped and gets no results.
		if (resourceType != 0) {
			return; // Only resources of type 0 are analysed
		}

		classList = resource.getTypedNodeList(resource
				.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(classList, templateClassFilter);

		Iterator<IASTNode> iter = classList.iterator();
		IASTSimpleDeclaration sdec;
		while (iter.hasNext()) {
			sdec = (IASTSimpleDeclaration) iter.next();
			ICPPASTTemplateDeclaration parent;
			ICPPASTTemplateParameter[] templateParameters;

			// The parent is cast to a template declaration and the decl specifier to a class
			// specifier, relying on the filters to admit only declarations that fit both casts.
			parent = (ICPPASTTemplateDeclaration) sdec.getParent();
			templateParameters = parent.getTemplateParameters();
			ICPPASTCompositeTypeSpecifier classSpecifier;
			classSpecifier = (ICPPASTCompositeTypeSpecifier) sdec
					.getDeclSpecifier();

			IASTDeclaration[] members;
			members = classSpecifier.getMembers();
			flagOverloadedFunctions(resource, history, members,
					templateParameters);
		}
	}

	private void flagOverloadedFunctions(CodeReviewResource resource,
			AnalysisHistory history, IASTDeclaration[] members,
			ICPPASTTemplateParameter[] classTemplateParameters) {
		// Checking each declaration against every following one
		Set<IASTDeclaration> declarationsToFlag = new HashSet<IASTDeclaration>(
				members.length);
		for (int i = 0; i < members.length; i++) {
			// Starting j at i + 1 compares each unordered pair exactly once; both members of a
			// matching pair are added.
			for (int j = i + 1; j < members.length; j++) {
				if (functionOverrides(members[i], members[j],
						classTemplateParameters)) {
					declarationsToFlag.add(members[j]);
					declarationsToFlag.add(members[i]);
				}
			}
		}

		Iterator<IASTDeclaration> iter = declarationsToFlag.iterator();
		while (iter.hasNext()) {
			resource.generateResultsForASTNode(this, history.getHistoryId(),
					iter.next());
		}
	}

	private boolean functionOverrides(IASTDeclaration baseDeclaration,
			IASTDeclaration declaration,
			ICPPASTTemplateParameter[] classTemplateParameters) {
		// The result stays false unless both are functions with equal parameter counts, equal name
		// text and equal decl-specifier text, all compared with the default-locale Collator. The
		// decl-specifier text holds the return type together with keywords such as static or
		// virtual.
		boolean overrides = false;
		if (isFunction(baseDeclaration) && isFunction(declaration)) {
			IASTParameterDeclaration[] baseFunctionParameters = ClassMembersHelper
					.getMemberFunctionParameters(baseDeclaration);
			IASTDeclSpecifier baseFunctionSpecifier = ClassMembersHelper
					.getMemberFunctionSpecifier(baseDeclaration);
			IASTName baseFunctionName = ClassMembersHelper
					.getMemberFunctionName(baseDeclaration);
			IASTParameterDeclaration[] functionParameters = ClassMembersHelper
					.getMemberFunctionParameters(declaration);
			IASTDeclSpecifier functionSpecifier = ClassMembersHelper
					.getMemberFunctionSpecifier(declaration);
			IASTName functionName = ClassMembersHelper
					.getMemberFunctionName(declaration);

			String baseName = (baseFunctionName == null ? "" : baseFunctionName
					.getRawSignature()); //$NON-NLS-1$
			String name = (functionName == null ? "" : functionName
					.getRawSignature()); //$NON-NLS-1$

			String baseReturnType = (baseFunctionSpecifier == null ? ""
					: baseFunctionSpecifier.getRawSignature()); //$NON-NLS-1$
			String returnType = (functionSpecifier == null ? ""
					: functionSpecifier.getRawSignature()); //$NON-NLS-1$

			// Check function names and return type. The parameter types and
			// const-ness are checked in the following steps
			if (baseFunctionParameters.length == functionParameters.length
					&& Collator.getInstance().equals(baseName, name)
					&& Collator.getInstance().equals(baseReturnType,
							returnType)) {
				overrides = true;
				boolean identical = true;
				boolean typesMatch = false;

				// Check input parameters
				for (int i = 0; i < baseFunctionParameters.length && overrides; i++) {
					IASTParameterDeclaration baseParam = baseFunctionParameters[i];
					IASTParameterDeclaration functionParam = functionParameters[i];

					String baseParamType = baseParam.getDeclSpecifier()
							.getRawSignature();
					String paramType = functionParam.getDeclSpecifier()
							.getRawSignature();

					// Two functions must have at least one different parameter
					// to overload each other
					typesMatch = Collator.getInstance().equals(baseParamType,
							paramType);

					if (!typesMatch && !isTemplateParam(classTemplateParameters, baseParamType)
							&& !isTemplateParam(classTemplateParameters,
									paramType)) {
						// If 2 parameters have different types and none of them
						// is a template parameter, then overriding is not
						// possible
						overrides = false;
					}
					identical = identical && typesMatch;
				}

				// When every parameter type matches, constness decides. g() and g() const give
				// false, while two members with the same parameters and the same constness give
				// true.
				if (overrides && identical) {
					boolean baseConst = isConstFunction(baseDeclaration);
					boolean functionConst = isConstFunction(declaration);
					if (baseConst != functionConst) {
						overrides = false;
					}
				}
			}
		}
		return overrides;
	}

	private boolean isConstFunction(IASTDeclaration declaration) {
		boolean declarationIsConst = false;
		if (declaration instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration) declaration)
					.getDeclarators();
			// Only a single declarator that is also a C++ function declarator yields a constness;
			// any other shape gives false.
			if (declarators.length == 1
					&& declarators[0] instanceof IASTFunctionDeclarator
					&& declarators[0] instanceof ICPPASTFunctionDeclarator) {
				declarationIsConst = ((ICPPASTFunctionDeclarator) declarators[0])
						.isConst();
			}
		} else if (declaration instanceof IASTFunctionDefinition) {
			IASTFunctionDeclarator declarator = ((IASTFunctionDefinition) declaration)
					.getDeclarator();
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				declarationIsConst = ((ICPPASTFunctionDeclarator) declarator)
						.isConst();
			}
		}
		return declarationIsConst;
	}

	private boolean isFunction(IASTDeclaration declaration) {
		boolean isFunction = false;
		if (declaration instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration) declaration)
					.getDeclarators();
			// A simple declaration counts as a function only with exactly one declarator, and that
			// declarator must be a function declarator, so void a(), b(); is not treated as one.
			isFunction = (declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator);
		} else if (declaration instanceof IASTFunctionDefinition) {
			isFunction = true;
		}
		return isFunction;
	}

	private boolean isTemplateParam(
			ICPPASTTemplateParameter[] classTemplateParameters, String paramSpec) {
		// Only simple type parameters such as typename T or class T are matched. The specifier
		// text must equal the name exactly, so a parameter written const T does not count as a
		// template parameter.
		for (int iCtr = 0; iCtr < classTemplateParameters.length; iCtr++) {
			if (classTemplateParameters[iCtr] instanceof ICPPASTSimpleTypeTemplateParameter
					&& Collator.getInstance().equals(paramSpec,
							((ICPPASTSimpleTypeTemplateParameter) classTemplateParameters[iCtr])
									.getName().getRawSignature())) {
				return true;
			}
		}

		return false;
	}
}
