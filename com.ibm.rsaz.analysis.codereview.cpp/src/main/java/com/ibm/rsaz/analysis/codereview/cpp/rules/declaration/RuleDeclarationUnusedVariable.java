package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Rule class for unused variables rule. Checks for unused variables
 *  
 */
public class RuleDeclarationUnusedVariable extends AbstractAnalysisRule {
	
	/**
	 * Filter for identifier expression nodes, used to collect every name referenced in a function
	 * body.
	 */
	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter( IASTNodeTypes.IASTIdExpression, true);
	
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter( IASTNodeTypes.IASTSimpleDeclaration, true);
	
	private static ASTNodeTypeRuleFilter functionDefFilter = new ASTNodeTypeRuleFilter( IASTNodeTypes.IASTFunctionDefinition, true);

	/*
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistoryEventHandler#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty( history.getHistoryId(), 
				"codereview.cpp.resource");

		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				CodeReviewVisitor.TYPE_IASTDeclaration);
		//find function definition
		ASTHelper.satisfy(list, functionDefFilter);
		
		//For each function, check for unused variables
		Iterator<IASTNode> it = list.iterator();
		IASTFunctionDefinition fDef;
		
		while (it.hasNext()) {
			fDef = (IASTFunctionDefinition) it.next();
			
			checkFunction(history, resource, fDef);			
		}
	}
	
	
	/**
	 * Helper method that checks a specified function definition for unused variables
	 * 
	 * @param history
	 * @param resource
	 * @param def
	 */
	private void checkFunction(AnalysisHistory history, CodeReviewResource resource, IASTFunctionDefinition def){
		
		// Collects every binding referenced anywhere in the body, including on the left side of an
		// assignment, so a variable that is only written still counts as used.
		List<IBinding> variableNames = getVariableNamesUsedInFunction(resource, def);
		
		// Only declarations inside the body are checked, so parameters are never reported.
		List<IASTNode> list = resource.getTypedNodeList(def.getBody(), 
				CodeReviewVisitor.TYPE_IASTDeclaration);
		//find simple declarations
		ASTHelper.satisfy(list, simpleDecFilter);
		
		//For each declaration, check for unused variables
		Iterator<IASTNode> it = list.iterator();
		IASTSimpleDeclaration sDec;
		IASTDeclarator[]declarators;
		int iCtr;
		
		while(it.hasNext()){
			sDec = (IASTSimpleDeclaration)it.next();
			
			declarators = sDec.getDeclarators();
			
			// Each declarator in a multi-name declaration is checked on its own, so "int a, b;"
			// can report b without a.
			for(iCtr = 0; iCtr < declarators.length; iCtr++){
				// contains() on a list makes each lookup linear in the number of references; the
				// match depends on bindings comparing equal.
				if(!variableNames.contains(declarators[iCtr].getName().resolveBinding())){
					resource.generateResultsForASTNode(this, history.getHistoryId(), declarators[iCtr]);
				}
			}
		}		
	}
	
	/**
	 * Helper method to retrieve a list of all variables used in a specified function
	 * @param resource
	 * @param def
	 * @return List containing the bindings of the identifier expressions
	 */
	private List<IBinding> getVariableNamesUsedInFunction(CodeReviewResource resource, IASTFunctionDefinition def){
		
		List<IBinding> variables = new ArrayList<IBinding>(10);
		
		List<IASTNode> list = resource.getTypedNodeList(def.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
		//find identifier expressions
		ASTHelper.satisfy(list, idExpFilter);
		
		//Collect the binding of each identifier expression
		Iterator<IASTNode> it = list.iterator();
		
		while(it.hasNext()){
			// The same binding is added again for each reference; duplicates are harmless because
			// the list is only used with contains().
			variables.add(((IASTIdExpression)it.next()).getName().resolveBinding());
		}
		
		return variables;
	}
}
