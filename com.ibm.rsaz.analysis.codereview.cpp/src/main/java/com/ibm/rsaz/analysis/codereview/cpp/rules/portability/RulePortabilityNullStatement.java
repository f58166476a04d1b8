/*
 * Reports empty statements in two batches. The first is every null statement, such as a lone ; in
 * a function body. The second is every simple declaration whose raw source is exactly one
 * character long, which is how a stray ; at declaration level appears. Unlike some sibling rules,
 * it runs without checking the resource type.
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

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RulePortabilityNullStatement extends AbstractAnalysisRule
{
	private static ASTNodeTypeRuleFilter nullStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTNullStatement, true);
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	
	@Override
	public void analyze(AnalysisHistory analysisHistory)
	{		
		CodeReviewResource providedCodeResource = (CodeReviewResource) getProvider().getProperty(analysisHistory.getHistoryId(), "codereview.cpp.resource");
				
		IASTTranslationUnit resourceAccessTranslationUnit = providedCodeResource.getResourceCompUnit();
		
		//get all expression statements with a null expression
		List<IASTNode> list = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTStatement);	
		// Only null-statement nodes remain, so the whole list is reported at once.
		ASTHelper.satisfy(list, nullStatFilter);
		
		//generate results
		providedCodeResource.generateResultsForASTNodes(this, analysisHistory.getHistoryId(), list);
				
		
		//get all empty macro statements
		list = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, simpleDecFilter);
		//keep only declarations whose source is a single character
		Iterator iter = list.iterator();
		// Removal goes through the iterator because removing from list directly while looping over
		// it would throw ConcurrentModificationException.
		while(iter.hasNext())
		{
			IASTSimpleDeclaration sDec = ((IASTSimpleDeclaration)iter.next());
			// Length 1 keeps only a bare ;, while int x; has raw length 6 and is dropped.
			if(1 != sDec.getRawSignature().length())
				iter.remove();
		}				

		//generate results
		providedCodeResource.generateResultsForASTNodes(this, analysisHistory.getHistoryId(), list);				
	}
}
