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

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Check to see that there are no instances of the mutable keyword. mutable is not available on all C++ compilers.
 * 
 * 
 */
public class RulePortabilityMutableKeyword extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
 
	/**
	 * Reports declarations that use the mutable storage class.
	 * 
	 * @param history The analysis history
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");  //$NON-NLS-1$
		
		// Resource type 0 is the only type checked; other resources give no results.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {

			List<IASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
	        // After this filter, only simple declarations remain, which makes the cast below hold.
	        ASTHelper.satisfy(nodes, simpleDecFilter);

			Iterator<IASTNode> iter = nodes.iterator();
			while( iter.hasNext() )
			{
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)iter.next();
				IASTDeclSpecifier declSpecifier = sDec.getDeclSpecifier();
				// 6 is the mutable storage class
				if (declSpecifier.getStorageClass() == IASTDeclSpecifier.sc_mutable)
				{
					// One result is produced per declaration, however many declarators it has.
					resource.generateResultsForASTNode(this, history.getHistoryId(), sDec);
				}
			}
		}
	}
}
