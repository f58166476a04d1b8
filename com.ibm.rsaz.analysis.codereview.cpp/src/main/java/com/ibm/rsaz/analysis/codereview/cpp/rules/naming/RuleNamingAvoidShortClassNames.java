/*
 * Reports classes whose names are shorter than a configurable minimum length. analyze reads the
 * MINLENGTH rule parameter, then checks the name of each class declaration in the translation unit
 * against it. A too-short name is reported on the class's name node through the CodeReviewResource
 * for the current history ID.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.naming;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleNamingAvoidShortClassNames extends AbstractAnalysisRule {

	/*
	 * Filters
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
	 	new ClassRuleFilter(true)
	 };
	
	 
	/**
	 * Key of the rule parameter that holds the minimum class name length.
	 */
	private static final String MINLENGTH = "MINLENGTH";

	public RuleNamingAvoidShortClassNames() {
		// Empty
	}
	/**
	 * @param history the analysis history
	 */
	public void analyze(AnalysisHistory history) {
		// Stays 0 if the parameter cannot be parsed. Because no length is below 0, a bad value
		// reports nothing and only logs the exception.
		int minLength = 0;
		try {
			// parse returns a Number, and intValue drops any fraction, so a value of "3.7" yields
			// a minimum of 3.
			minLength = NumberFormat.getNumberInstance().parse(getParameter(MINLENGTH).getValue()).intValue();
		} catch (ParseException e) {
			Log.severe("", e);
		}

		// Get the history ID and source file
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
		// Non-C++ resources produce no results.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)return;
			

		IASTTranslationUnit cu = resource.getResourceCompUnit();
		
		/*
		 * Get the class names in the file
		 */
		List<IASTNode> classList = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);		
		// Narrows classList in place, so every remaining node is a simple declaration with a
		// composite type specifier, as the casts assume.
		ASTHelper.satisfy(classList, classFilter);

		/*
		 * Find class names shorter than minLength
		 */
		for (Iterator<IASTNode> classIterator = classList.iterator(); classIterator.hasNext();)  {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) classIterator.next();
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			IASTName name_class =  classSpecifier.getName();
			String class_name_string = name_class.toString();
			// The comparison is strict: with minLength 4, "Abc" (3 characters) is reported, and
			// "Abcd" is not.
			if (class_name_string.length()<minLength){
				resource.generateResultsForASTNode(this, historyId, name_class);
			}
		}
	}
}
