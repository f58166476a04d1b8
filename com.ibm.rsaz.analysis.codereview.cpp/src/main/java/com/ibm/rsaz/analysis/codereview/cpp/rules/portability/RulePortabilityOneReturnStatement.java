/*
 * Flags functions with more than one return statement. Each function definition in the translation
 * unit has its body searched for return statements, and any function with two or more is reported
 * once, on its declarator.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.portability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RulePortabilityOneReturnStatement extends AbstractAnalysisRule 
{

	private static ASTNodeTypeRuleFilter fDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ASTNodeTypeRuleFilter returnFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTReturnStatement, true);

	@Override
	public void analyze(AnalysisHistory analysisHistory) 
	{
		
		CodeReviewResource providedCodeResource = (CodeReviewResource) getProvider().getProperty(analysisHistory.getHistoryId(), "codereview.cpp.resource");
		
		// get all function definitions in resource
		IASTTranslationUnit resourceAccessTranslationUnit = providedCodeResource.getResourceCompUnit();		
		List<IASTNode> list = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTDeclaration);	
		// Leaves only function definitions, which the cast in the loop relies on.
		ASTHelper.satisfy(list, fDefFilter);		
		Iterator it = list.iterator();
		List<IASTNode> statList;	
		
		while(it.hasNext())
		{
			IASTFunctionDefinition fDef = (IASTFunctionDefinition) it.next();
			
			//get all return statements in the function body
			statList = providedCodeResource.getTypedNodeList(fDef.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			ASTHelper.satisfy(statList, returnFilter);			
			// With if (a) return 1; return 0; the filtered list holds two nodes and 2 > 1, so the
			// function is reported; a body with zero or one return passes.
			if(statList.size() > 1)
				providedCodeResource.generateResultsForASTNode(this, analysisHistory.getHistoryId(), fDef.getDeclarator());			
		}			
	}
}
