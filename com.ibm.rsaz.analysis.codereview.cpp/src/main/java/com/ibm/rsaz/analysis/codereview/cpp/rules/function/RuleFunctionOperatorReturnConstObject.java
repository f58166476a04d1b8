package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.OperatorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;

/**
 * RuleFunctionOperatorReturnConstObject implements the logic required to
 * generate results for the rule
 * ("Operator function does not return const object")
 */
public class RuleFunctionOperatorReturnConstObject extends AbstractAnalysisRule {

	// Overloaded operators to check
	private static final String[] CHECK_OPERATORS = {"+","-","*","/","|","&","^","%"};

	// Filters to use to identify functions who have oveloaded the above operators
	private static IRuleFilter[] operatorFilters = 
	{
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
		new OperatorFunctionDefinitionRuleFilter(CHECK_OPERATORS, true)
	};

	/**
	 * This method is called for all C++ resources
	 * The parameter determines the resource upon which to perform to analysis
	 */
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		// Only resources of type 0 are analyzed
		if ( resource.getResourceType() != CodeReviewResource.CPP_RESOURCE )
			return;

		// Same two-stage filtering as the increment rule: node type 40 plus one of the arithmetic
		// or bitwise operators listed above.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, operatorFilters);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition)it.next();
			IASTFunctionDeclarator declarator = currentfunc.getDeclarator();
			// Declarators that are not C++ function declarators are skipped silently rather than
			// reported.
			if ( declarator instanceof ICPPASTFunctionDeclarator ) {
				if ( !returnValueIsCorrectType(currentfunc) )
					resource.generateResultsForASTNode(this,history.getHistoryId(), currentfunc);
			}
		}
	}

	/**
	 * Analyze the current function for denoted return value types
	 */
	private boolean returnValueIsCorrectType(IASTFunctionDefinition currentfunc) {
		IASTFunctionDeclarator declarator = currentfunc.getDeclarator();
		IASTDeclSpecifier declSpecifier = currentfunc.getDeclSpecifier();

		// The return value requires 'const object store', e.g.
		//    const int operator+(const int int1, const int int2)
		// A const object with no pointer operators is the only approved form
		    IASTPointerOperator[] pointerOperators = declarator.getPointerOperators();
		    // Any pointer or reference operator fails, so "const Bob& operator+" is reported even
		    // though it is const.
		    if ( pointerOperators.length != 0)
		    	return false;
		    // Only reached with no pointer operators; the const must be on the declaration
		    // specifier itself, e.g. "const Bob operator+(...)".
		    if     ( !declSpecifier.isConst() ) 
		    	return false;

		return true;
	}
}
