package com.ibm.rsaz.analysis.codereview.cpp.rules.headers;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Header Rule - Do not Initialize variables in header files
 * Reports non-function declarators with an initializer in header files.
 * 
 */
public class RuleHeadersDoNotInitializeInHeader extends AbstractAnalysisRule {
	//constants
	private static final String HEADER_EXT = "h"; //$NON-NLS-1$

	// declare filters
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);

	/**
	 * run Header Rule
	 */
	public void analyze(AnalysisHistory history) {
		// The history id is read twice below; both reads must name the same analysis run.
		CodeReviewResource resource = (CodeReviewResource) (getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource")); //$NON-NLS-1$
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, simpleDecFilter); // find all simple declarations
		for (IASTNode node : list) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) node;
			// check to see if simple decl is part of a header
			if (nodeIsInHeaderFile(sDec)) {
				// Every declarator is checked, so "int a = 1, b;" reports a but not b.
				IASTDeclarator[] declarators = sDec.getDeclarators(); // get all declarators
				for (int iCtr = 0; iCtr < declarators.length; iCtr++) { //walk declarators
					//skip function declarators
					if(!(declarators[iCtr] instanceof IASTFunctionDeclarator)){
						// if the decl doesn't have an initializer its ok
						if(declarators[iCtr].getInitializer() != null) {
							// The declarator itself is reported, so the mark covers the name and
							// its initializer.
							resource.generateResultsForASTNode(this, history.getHistoryId(), declarators[iCtr]);
						}
					}
				} // end decl walk
			} // end headerfile if
		} // end simple decl walk
	}

	/**
	 * Same extension test as the main rule: the exact lower-case "h" after the last dot, and false
	 * when there is no file location.
	 */
	private boolean nodeIsInHeaderFile(final IASTNode node) {
		boolean rc = false;
		IASTFileLocation loc = node.getFileLocation();
		if (loc != null) {
			String s = loc.getFileName();
			s = s.substring(s.lastIndexOf('.') + 1);
			rc = (Collator.getInstance().equals(s, HEADER_EXT));
		}
		return (rc);
	}
}
