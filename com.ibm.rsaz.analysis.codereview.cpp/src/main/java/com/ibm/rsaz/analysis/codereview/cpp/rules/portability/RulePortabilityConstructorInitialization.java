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

import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;

/**
 * Check to see that instances of classes are not initialized using the new keyword in a declaration statement, or using
 * brackets. Allow simple data types in declarations but being at the top of the function.
 * 
 * 
 */
public class RulePortabilityConstructorInitialization extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	
	/**
	 * Reports declarations, other than those at the top of a function or at file scope,
	 * whose initializer uses a constructor or a new expression.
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
				IASTDeclarator[] decls = sDec.getDeclarators();
				// One declaration with several constructor initialized declarators is reported
				// once for each of them.
				for (int iCtr = 0; iCtr < decls.length; iCtr++)
				{
					IASTInitializer init = decls[iCtr].getInitializer();
			
					// Skip if the declaration is at the top of a function or at file scope, or if not using a constructor.
					if (!declarationAtTopOfFunction(sDec) && initializerUsesConstructor(init))
					{
						resource.generateResultsForASTNode(this, history.getHistoryId(), sDec);
					}
				}
			}
		}
	}
	
	private boolean initializerUsesConstructor(IASTInitializer init)
	{
		// A parenthesized initializer, as in T a(1), counts as a constructor call.
		if (init instanceof ICPPASTConstructorInitializer)
			return true;
		if (init instanceof IASTEqualsInitializer)
		{
			// An initializer of the form T* p = new T counts. Other initializer expressions do
			// not, and neither does a missing (null) initializer.
			return (((IASTEqualsInitializer)init).getInitializerClause() instanceof ICPPASTNewExpression);
		}
		return false;
	}
	
	private boolean declarationAtTopOfFunction(IASTSimpleDeclaration dec)
	{
		// For a declaration inside a function body, the parent chain is declaration statement,
		// then compound statement, then function definition. Only the outermost block of the
		// function counts as top.
		IASTNode parent = dec.getParent();
		if (parent instanceof IASTDeclarationStatement)
		{
			parent = parent.getParent();
			if (parent instanceof IASTCompoundStatement)
				{
					parent = parent.getParent();
					return (parent instanceof IASTFunctionDefinition);
				}
		}
		// A declaration inside a nested block, such as an if body, fails the function definition
		// test and is reported. A declaration whose parent is the translation unit counts as file
		// scope.
		return (parent instanceof IASTTranslationUnit);	
	}
}
