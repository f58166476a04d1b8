/*
 * Reports local variables in a class's member function bodies whose names exactly match a data
 * member of that same class. For each class declaration in the translation unit, analyze first
 * builds list_fields from the class's non-function member declarators. It then fetches the
 * function definitions found under that class declaration and compares every declarator in their
 * bodies against the list. Because list_fields is rebuilt for each class, a local variable is
 * compared only with the fields of the class it was found under.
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
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleNamingAvoidNamingLocalVariablesSameAsClassFields extends AbstractAnalysisRule {

	/*
	 * Filters
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
	 	new ClassRuleFilter(true)
	 };
	/**
	 * Selects function definitions; it narrows the nodes found under each class declaration to the
	 * member functions defined there.
	 */
	private static ASTNodeTypeRuleFilter fdFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	
	public RuleNamingAvoidNamingLocalVariablesSameAsClassFields() {
		// Empty
	}
	/**
	 * @param history the analysis history
	 */
	public void analyze(AnalysisHistory history) {
		// Get the history ID and source file
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
		// Non-C++ resources end the analysis before any AST work is done.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)return;
			

		IASTTranslationUnit cu = resource.getResourceCompUnit();
		
		/*
		 * Get the classes in the file
		 */
		List<IASTNode> classList = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);		
		// The list is narrowed in place (the return value is ignored), so the casts in the loop
		// depend on only class simple declarations remaining.
		ASTHelper.satisfy(classList, classFilter);
		
		/*
		 * Find local variables in methods with the same names as fields
		 */
		for (Iterator<IASTNode> classIterator = classList.iterator(); classIterator.hasNext();)  {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) classIterator.next();
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			IASTDeclaration[] members = classSpecifier.getMembers();
			// Created fresh for each class, so the fields of one class never match locals in
			// another class's methods.
			List<String> list_fields = new ArrayList<String>();
			for (int i =0 ; members.length >i ; i++){
				IASTDeclaration dec = members[i];
				if(dec instanceof IASTSimpleDeclaration){
					IASTDeclarator[] declarators = ((IASTSimpleDeclaration) dec).getDeclarators();
					for (int jCtr = 0; jCtr < declarators.length; jCtr++) {
						// Member function declarations have function declarators and are skipped,
						// so only data member names enter list_fields.
						if((declarators[jCtr] instanceof IASTFunctionDeclarator))continue;//Filter out functions
						String name_field = declarators[jCtr].getName().toString();
						list_fields.add(name_field);	
					}	
				}		
			}
			// The search root is the class declaration rather than the translation unit. So only
			// function definitions under that node are scanned, and a member function defined
			// outside the class body is not checked against these fields.
			List<IASTNode> fdList = resource.getTypedNodeList(sdec, CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(fdList, fdFilter);
			/*
			 * get local variables in methods
			 */
			for (Iterator<IASTNode> fdIterator = fdList.iterator(); fdIterator.hasNext();) {
				IASTFunctionDefinition fd = (IASTFunctionDefinition) fdIterator.next();
			    IASTStatement statement = fd.getBody();
			    // Every declarator collected from the function body is treated as a candidate
			    // local variable.
			    List<IASTNode> statementNodes = resource.getTypedNodeList(statement, CodeReviewVisitor.TYPE_IASTDeclarator);
			    /*
			     * Find local variables with the same names as fields
			     */
			    for (Iterator<IASTNode> statementIterator = statementNodes.iterator(); statementIterator.hasNext(); ) {
			    	Object o = statementIterator.next();
			    	// Function declarators inside a body, such as a local prototype, are not
			    	// variables and are skipped.
			    	if(o instanceof IASTFunctionDeclarator)continue;//Filter out functions
			    	IASTDeclarator var = (IASTDeclarator) o;
			    	String name_varaible = var.getName().toString();
			    	// Example: in class Counter { int count; void inc() { int count = 0; } }, the
			    	// inner count declarator is reported. The field itself is not inside any body,
			    	// so it is never reported here.
			    	if(list_fields.contains(name_varaible)){
			    		resource.generateResultsForASTNode(this, historyId, var);
			    	}
			    }   	
			}
		}
	}
}
