/*
 * Reports member functions whose bodies are written inside a C++ class declaration. Declarations
 * are narrowed to simple declarations accepted by the class filter, each class specifier's members
 * are scanned, and every member that is a function definition is reported at its declarator. A
 * member that is only declared, such as a prototype, is not an IASTFunctionDefinition and passes
 * unreported.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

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

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * Readability rule:
 * Class member functions should be defined outside the class.
 */
public class RuleReadabilityClassFunctionDefinitions extends AbstractAnalysisRule {

	//Rule Filters
	private static IRuleFilter[] classFilter = { 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
		new ClassRuleFilter(true)};
	
	
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		// Resources of any other type produce no results at all.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);
			
			Iterator<IASTNode> it = classList.iterator();
			while (it.hasNext()) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
				// The cast depends on the two filters having kept only declarations whose
				// specifier is a class, struct or union body.
				ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
				IASTDeclaration[] members = classSpec.getMembers();
				
				for (int iCtr = 0; iCtr < members.length; iCtr++) {	
					
					// Generate results for Function definitions
					if (members[iCtr] instanceof IASTFunctionDefinition) {
						// The result is attached to the declarator, which holds the function's
						// name and parameters, rather than to the whole definition including its
						// body.
						resource.generateResultsForASTNode(this, history.getHistoryId(), ((IASTFunctionDefinition)members[iCtr]).getDeclarator());
					}
				}
			}
		}
	}
}
