package com.ibm.rsaz.analysis.codereview.cpp.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCatchHandler;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTryBlockStatement;

/**
 * A rule to check for catch blocks catching by value instead of reference.
 *
 */
public class RuleExceptionsCatchReference extends AbstractAnalysisRule {
	/**
	 * Keeps only nodes of AST type 98 when applied through ASTHelper.satisfy below; the numeric
	 * type codes are defined by the filter, not here.
	 */
	static private ASTNodeTypeRuleFilter tryBlockStat = new ASTNodeTypeRuleFilter(IASTNodeTypes.ICPPASTTryBlockStatement,true);

	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) 
	{	
		// Get CodeReviewResource helper class from rule provider.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Check resource validity
		if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE) {
			// Only resource type 0 is analyzed; any other resource produces no results.
			return;
		}
		// Get list of try blocks to check
		List<IASTNode> tryList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
		// Narrows tryList in place, so every node left can be cast to ICPPASTTryBlockStatement in
		// the loop.
		ASTHelper.satisfy(tryList, tryBlockStat);
		
		// Check each try block
		for (Iterator<IASTNode> it = tryList.iterator(); it.hasNext();) 
		{
			// Get the catch handlers for the current try block
			ICPPASTTryBlockStatement currTryBlockStat = (ICPPASTTryBlockStatement) it.next();
			ICPPASTCatchHandler [] catchHandlers = currTryBlockStat.getCatchHandlers();
		
			// Check each catch handler
			for (int i = 0; i < catchHandlers.length ; i++)
			{
				IASTDeclaration catchDeclaration = catchHandlers[i].getDeclaration();
				// Catch-all handlers such as catch(...) have no simple declaration and are never
				// reported.
				if (catchDeclaration instanceof IASTSimpleDeclaration) {
					IASTSimpleDeclaration simpleDec = (IASTSimpleDeclaration)catchDeclaration;
					
					// Get declarators from this catch block: for catch blocks, there should only be one declarator in the simple declaration
					IASTDeclarator [] catchdecs =  simpleDec.getDeclarators();
					for (int j = 0; j < catchdecs.length; j++) {
						
						// Get pointer operators from declarator: if declaration is not a reference to another variable, then it 
						// is not declared as a reference, and a violation has been found.
						IASTPointerOperator [] pointerOps = catchdecs[j].getPointerOperators();
						// Exactly one operator that is a reference passes; a pointer, no operator
						// (by value) or several operators (for example *&) are all reported.
						if (pointerOps.length != 1 || !(pointerOps[0] instanceof ICPPASTReferenceOperator)) {
							// The whole declaration is reported, once per offending declarator.
							resource.generateResultsForASTNode(this, history.getHistoryId(), catchDeclaration);
						}
					}
				} 
			} 
		} 
	} 
}
