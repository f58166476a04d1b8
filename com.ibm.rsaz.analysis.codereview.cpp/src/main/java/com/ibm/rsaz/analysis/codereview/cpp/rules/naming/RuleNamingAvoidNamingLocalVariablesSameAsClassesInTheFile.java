/*
 * Reports local variables, in any function body of the translation unit, whose names exactly match
 * the name of a class declared in that unit. analyze first gathers all class names from the
 * filtered class declarations into list_class. It then fetches the function definitions of the
 * whole unit, free functions and member functions alike, and checks each non-function declarator
 * in each body against that list. Matches are reported on the declarator through the
 * CodeReviewResource for the current history ID.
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
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleNamingAvoidNamingLocalVariablesSameAsClassesInTheFile extends AbstractAnalysisRule {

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
	
	public RuleNamingAvoidNamingLocalVariablesSameAsClassesInTheFile() {
		// Empty
	}
	/**
	 * @param history the analysis history
	 */
	public void analyze(AnalysisHistory history) {
		// Get the history ID and source file
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
		// Any resource that is not C++ ends the analysis with no results.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)return;
			

		IASTTranslationUnit cu = resource.getResourceCompUnit();
		
		/*
		 * Get the class names in the file
		 */
		List<IASTNode> classList = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);		
		// Narrows classList in place; the casts to simple declarations with composite type
		// specifiers below depend on it.
		ASTHelper.satisfy(classList, classFilter);
		List<String> list_class = new ArrayList<String>();
		for (Iterator<IASTNode> nameIterator = classList.iterator(); nameIterator.hasNext();)  {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) nameIterator.next();
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			// Class names are stored as plain strings; the check is an exact, case-sensitive match
			// through List.contains.
			String name_class = classSpecifier.getName().toString();
			list_class.add(name_class);
		}
		/*
		 * Find local variables with the same names as classes in the file
		 */
		List<IASTNode> fdList = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);
		// A second list is fetched from the translation unit because classList has already been
		// narrowed by classFilter. This one is narrowed to function definitions instead.
		ASTHelper.satisfy(fdList, fdFilter);
		/*
		 * Check the local variables of each function definition
		 */
		for (Iterator<IASTNode> fdIterator = fdList.iterator(); fdIterator.hasNext();) {
			IASTFunctionDefinition fd = (IASTFunctionDefinition) fdIterator.next();
		    IASTStatement statement = fd.getBody();
		    // The function body is the search root, so parameters, which sit on the function's
		    // declarator, are not part of this check.
		    List<IASTNode> statementNodes = resource.getTypedNodeList(statement, CodeReviewVisitor.TYPE_IASTDeclarator);
		    /*
		     * Find local variables with the same names as classes
		     */
		    for (Iterator<IASTNode> statementIterator = statementNodes.iterator(); statementIterator.hasNext(); ) {
		    	Object o = statementIterator.next();
		    	// Function declarators found in a body, such as local prototypes, are skipped.
		    	if(o instanceof IASTFunctionDeclarator)continue;//Filter out functions
		    	IASTDeclarator var = (IASTDeclarator) o;
		    	String name_varaible = var.getName().toString();
		    	// Example: with class Node declared, "Node* Node = 0;" inside any function, even a
		    	// free function, reports the Node declarator.
		    	if(list_class.contains(name_varaible)){
		    		resource.generateResultsForASTNode(this, historyId, var);
		    	}
		    }   	
		}	
	}
}
