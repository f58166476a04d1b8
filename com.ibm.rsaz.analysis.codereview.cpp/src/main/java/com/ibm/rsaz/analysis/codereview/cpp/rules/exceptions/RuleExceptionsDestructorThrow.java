package com.ibm.rsaz.analysis.codereview.cpp.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.DestructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTryBlockStatement;

/**
 * A rule to check for exceptions being thrown from within destructors.
 * 
 *
 */
public class RuleExceptionsDestructorThrow extends AbstractAnalysisRule 
{
	private static final String THROW = "throw";
	static private char SEMICOLON = ';';
	
	/**
	 * Used with satisfy on statement nodes; whatever this filter matches is dropped or kept by its
	 * own rule, and only the remaining statements are scanned for throw.
	 */
	static private ASTNodeTypeRuleFilter compoundStatements = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCompoundStatement, false);
	static private ASTNodeTypeRuleFilter fCallExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression,true);	
	/**
	 * Both filters must hold, so the list is narrowed to function definitions that are destructors
	 * before the cast to IASTFunctionDefinition.
	 */
	static private IRuleFilter[] desctructorFunct = new IRuleFilter[] {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition,true), new DestructorFunctionDefinitionRuleFilter(true)};
   	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) 
	{	
		// Get CodeReviewResource helper class from rule provider.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Check resource validity
		if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE) {
			return;
		}
		// Get list of functions to check
		List<IASTNode> desctructorList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(desctructorList, desctructorFunct);
		
		// Check each destructor function
		for (Iterator<IASTNode> it = desctructorList.iterator(); it.hasNext(); ) {
			IASTFunctionDefinition currFunc = (IASTFunctionDefinition)it.next();
			
			// Get all statements from destructor function
			List<IASTNode> stmtlist = resource.getTypedNodeList(currFunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			ASTHelper.satisfy(stmtlist, compoundStatements);
				
			for (Iterator<IASTNode> iter = stmtlist.iterator(); iter.hasNext(); ) {
				IASTStatement stat = (IASTStatement)iter.next(); 
				// Matching is textual on the raw source, so a throw written after a macro or
				// comment at statement start is not seen.
				String sig = stat.getRawSignature();
				
				// Record a violation if destructor contains a throw statement
				if (sig.startsWith(THROW) && (Character.isWhitespace(sig.charAt(5)) || sig.charAt(5) ==  SEMICOLON))
				{
					resource.generateResultsForASTNode(this, history.getHistoryId(), stat);				
				}
			}

			// Get all function calls in destructor function
			stmtlist = resource.getTypedNodeList(currFunc.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
			// After this filter every node is treated as a function call expression in the cast
			// below.
			ASTHelper.satisfy(stmtlist, fCallExpFilter);
	
			// Check each function call
			for (Iterator<IASTNode> iter = stmtlist.iterator(); iter.hasNext(); ) {
				IASTFunctionCallExpression fCall = (IASTFunctionCallExpression)iter.next(); 
								
				// Record a violation if function call isn't in a try/catch block
				if (!expressionIsInTryCatchBlock(fCall)) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), fCall);				
				}
			}
		}
	}
		
	/**
	 * Checks if a given expression expExp is found within a try statement or not. Returns true if exp is found in a try statement.
	 * 
	 * @param expExp Expression to check
	 * @return boolean 
	 */
	private boolean expressionIsInTryCatchBlock(IASTExpression expExp) {

		// walk up the parent chain
		IASTNode expNode = expExp;
		IASTNode childNode = null;
		// Reaching a function definition first means the enclosing try, if any, is outside this
		// function, so it does not count.
		while (expNode != null) {
			if (expNode instanceof IASTFunctionDefinition) {	
			return false; //exp not in try block
			} else if(expNode instanceof ICPPASTTryBlockStatement && ((ICPPASTTryBlockStatement)expNode).getTryBody() == childNode) {
				return true;
			} else {
				childNode = expNode;
				expNode = expNode.getParent();
			}
		} 
		// Reached only if the parent chain ends without a function definition or try block.
		return false;
	}
}
