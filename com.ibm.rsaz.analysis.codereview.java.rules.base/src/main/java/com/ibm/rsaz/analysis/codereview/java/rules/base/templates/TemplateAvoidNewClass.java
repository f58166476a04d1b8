package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;

/**
 * Template rule: avoid creating instances of the class CLASS.
 *  Bad:
 * <pre>
 * ToolbarElement toolbarElement = new ToolbarButton();
 * </pre>
 */
public class TemplateAvoidNewClass extends AbstractCodeReviewRule {
	// Parameter variable names
	private static final String CLASS = "CLASS";
	
	/**
	 * This field is shared across calls. Concurrent analyze calls on one instance would interfere.
	 */
	private String className;

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// Get the parameter values
		AnalysisParameter classParameter = getParameter(CLASS);
		// A missing CLASS parameter throws a NullPointerException here.
		className = classParameter.getValue();
	
		// Get all class instance creations in the resource
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CLASS_INSTANCE_CREATION);
		
		// Get the corresponding class for each instance creation and generate a result if it is the class we are interested in
		Iterator<ASTNode> it = list.iterator();
		while(it.hasNext()) {
			ClassInstanceCreation cic = (ClassInstanceCreation)it.next(); 
			String dataType = ASTHelper.getDataType(cic);
			// An exact name match is required. Creations of subclasses, or creations whose data
			// type cannot be found, are not reported.
			if(dataType != null && Collator.getInstance().equals(dataType, className)) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), cic);
			}
		}		
	}// end template method

}// end class
