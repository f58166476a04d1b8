/*
 * Reports function parameters whose names exactly match the name of any class declared in the same
 * translation unit. analyze collects class names from the filtered class declarations into
 * list_class. It then takes every function definition in the unit and checks the declarator name
 * of each parameter declaration found under it. A match is reported on the whole parameter
 * declaration through the CodeReviewResource for the current history ID.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.naming;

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

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleNamingAvoidNamingMethodParametersSameAsClassesInTheFile extends AbstractAnalysisRule {

	/*
	 * Filters
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
	 	new ClassRuleFilter(true)
	 };
	/**
	 * Selects function definitions from the unit-wide declaration list.
	 */
	private static ASTNodeTypeRuleFilter fdFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);

	public RuleNamingAvoidNamingMethodParametersSameAsClassesInTheFile() {
		// Empty
	}
	/**
	 * @param history the analysis history
	 */
	public void analyze(AnalysisHistory history) {
		// Get the history ID and source file
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
		// Only C++ resources are analysed; others return at once.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)return;
			

		IASTTranslationUnit cu = resource.getResourceCompUnit();
		
		/*
		 * Get the class names in the file
		 */
		List<IASTNode> classList = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);		
		// Filtering acts on classList in place, so the casts below depend on only class simple
		// declarations remaining.
		ASTHelper.satisfy(classList, classFilter);
		List<String> list_class = new ArrayList<String>();
		for (Iterator<IASTNode> nameIterator = classList.iterator(); nameIterator.hasNext();)  {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) nameIterator.next();
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			String name_class = classSpecifier.getName().toString();
			// The name is stored as a string for an exact, case-sensitive match through
			// List.contains.
			list_class.add(name_class);
		}
		/*
		 * Find methods parameter with the same names as classes
		 */
		List<IASTNode> list_md = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);
		// A fresh list is needed because classList has already been narrowed to class
		// declarations.
		ASTHelper.satisfy(list_md, fdFilter);
		for (Iterator<IASTNode> fdIterator = list_md.iterator(); fdIterator.hasNext();) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition) fdIterator.next();
			
			// The whole function definition is the search root, and the nodes are asked for as
			// parameter declarations, as the cast below expects.
			List<IASTNode> list_parameter = resource.getTypedNodeList(currentfunc, CodeReviewVisitor.TYPE_IASTParameterDeclaration);
			//Find method parameters with the same names as classes
			for (Iterator<IASTNode> paramIterator = list_parameter.iterator(); paramIterator.hasNext();) {
				Object o = paramIterator.next();
				if(o instanceof IASTFunctionDeclarator)continue;//Filter out functions
				IASTParameterDeclaration param = (IASTParameterDeclaration) o;
				IASTDeclarator dec =  param.getDeclarator();
				// The parameter's name comes from its declarator, not from the parameter
				// declaration node.
				String name_param = dec.getName().toString();
				if(list_class.contains(name_param)){
					// The whole parameter declaration is reported, not only its name. Example:
					// with class Shape declared, "void draw(Shape Shape)" reports the parameter
					// "Shape Shape".
					resource.generateResultsForASTNode(this, historyId, param);
				}
			}
		}
	}
}
