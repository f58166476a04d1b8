/*
 * Reports C++ constructor and destructor definitions whose bodies are written inside a class or
 * struct body. analyze narrows the compilation unit's declarations with two filters. It then drops
 * each definition for which functionDefinedWithinClass finds no composite type specifier among its
 * ancestors, and reports the remaining nodes together in one call.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.DestructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

public class RuleDeclarationAvoidInlineCtrDtr extends AbstractAnalysisRule {
	
	/**
	 * The first entry selects function definitions, which the cast in analyze depends on. The
	 * second accepts a definition when either the constructor filter or the destructor filter
	 * does.
	 */
	private static IRuleFilter[] ctrdtrFilter = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true), new LogicalOrRuleFilter(new ConstructorFunctionDefinitionRuleFilter(true), new DestructorFunctionDefinitionRuleFilter(true))};
	
	@Override
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");		

		// Constructors and destructors belong to C++, so any other resource type returns here with
		// no results.
		if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
			return;
		
		// Grab constructor and destructor functions
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, ctrdtrFilter);
		
		// Remove functions not defined within a class
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition fDef = (IASTFunctionDefinition) it.next();
			// Removal goes through the iterator, so the list is trimmed in place while it is being
			// walked.
			if (!functionDefinedWithinClass( fDef )) {
				it.remove();
			}
		}

		// Definitions written outside the class, such as X::X() {}, have been removed by this
		// point, so only in-class ones are reported.
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}


	
	/**
	 * Walks up from the definition's parent toward the root. The first
	 * ICPPASTCompositeTypeSpecifier ancestor answers true, and reaching a null parent answers
	 * false. A definition under any enclosing class body, including a nested class, therefore
	 * counts.
	 */
	private boolean functionDefinedWithinClass(IASTFunctionDefinition def) {
		IASTNode parent = def.getParent();
		
		while (parent != null) {			
			// if there is a parent of type ICPPASTCompositeTypeSpecifier, the function is within a class
			if (parent instanceof ICPPASTCompositeTypeSpecifier)
				return true;
			
			parent = parent.getParent();
		}

		return false;
	}

}
