package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Template rule: avoid implementing or extending the interface INTERFACE.
 */
public class TemplateAvoidImplementingInterface extends AbstractCodeReviewRule {
	// Parameter variable names
	private static final String INTERFACE = "INTERFACE";
	
	/**
	 * This field is overwritten on each analyze call, so a shared instance must not be analyzed
	 * concurrently.
	 */
	private String interfaceName;

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		// Get the parameter values
		AnalysisParameter interfaceParameter = getParameter(INTERFACE);
		// Unlike the optional parameters in other templates, a missing INTERFACE parameter fails
		// here with a NullPointerException.
		interfaceName = interfaceParameter.getValue();

		// Get all type declarations in the resource
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		
		// Filter the type declarations implementing the interface
		ImplementedInterfaceRuleFilter implementedInterfaceRuleFilter = new ImplementedInterfaceRuleFilter(interfaceName, true);
		ASTHelper.satisfy(list, implementedInterfaceRuleFilter);
		
		// Get the name for each type declaration and generate a result
		Iterator<ASTNode> it = list.iterator();
		while(it.hasNext()) {
			TypeDeclaration td = (TypeDeclaration)it.next(); 
			// Only named type declarations are checked. Anonymous classes and enums are not in
			// this list.
			resource.generateResultsForASTNode(this, history.getHistoryId(), td.getName());
		}
	}// end template method

}// end class
