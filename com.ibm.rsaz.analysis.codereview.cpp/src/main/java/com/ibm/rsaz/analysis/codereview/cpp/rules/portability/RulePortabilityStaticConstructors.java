/*
 * Reports global objects built through a constructor call at file scope. For a C++ resource, every
 * simple declaration whose parent is the translation unit itself is scanned. Any declarator with a
 * constructor-style initializer, such as Foo g(1, 2);, causes the whole declaration to be
 * reported.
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

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorInitializer;

public class RulePortabilityStaticConstructors extends AbstractAnalysisRule
{
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	
	@Override
	public void analyze(AnalysisHistory analysisHistory)
	{		
		CodeReviewResource providedCodeResource = (CodeReviewResource) getProvider().getProperty(analysisHistory.getHistoryId(), "codereview.cpp.resource");
		// Other resource types produce no results.
		if (providedCodeResource.getResourceType() == CodeReviewResource.CPP_RESOURCE) 
		{
			// get all simple declarations in the translation unit
			IASTTranslationUnit resourceAccessTranslationUnit = providedCodeResource.getResourceCompUnit();			
			List<IASTNode> list = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTDeclaration);	
			IASTDeclarator[] declarators;
			ASTHelper.satisfy(list, simpleDecFilter);
			Iterator<IASTNode> it = list.iterator();
			
			while(it.hasNext())
			{
				// Declarations inside a namespace, class or function have some other parent, so
				// only those placed directly in the translation unit are checked.
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
				//only declarations at file scope
				if (sDec.getParent() instanceof IASTTranslationUnit)
				{
					declarators = sDec.getDeclarators();
					
					// Reports once per matching declarator, so Foo a(1), b(2); gives two results
					// on the same declaration; Foo g; has no initializer and Foo g = Foo(1); uses
					// a different initializer type, so neither is reported.
					for(int iCtr = 0; iCtr < declarators.length; iCtr++)
					{
						//report objects that are built with a constructor initializer
						if(declarators[iCtr].getInitializer() instanceof ICPPASTConstructorInitializer)
							providedCodeResource.generateResultsForASTNode(this, analysisHistory.getHistoryId(), sDec);
					}
	
				}								
			}					
		}
	}
}
