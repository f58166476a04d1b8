/*
 * Reports declarations whose specifier is both const and static but which leave a declarator
 * without an initializer, for example static const double d;. Declarations are fetched from the
 * compilation unit and reduced to simple declarations. Each qualifying declaration yields at most
 * one result, at its first uninitialized non-function declarator. The declared type and the
 * enclosing scope are not examined, so static const int n; at file scope is reported in the same
 * way.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Are any constant static non-integer class members initialized at declaration?
 * A Static constant non integer class members need to be initialized at declaration, so the issue would be determined
 * by checking the constant specifier and initialized at declaration rules
 */

public class RuleDeclarationInitializeStaticFieldsAtDeclaration extends AbstractAnalysisRule{
    
	// Keeps only simple declarations (node type 85)
	private static IRuleFilter declarationFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true);

	public void analyze(AnalysisHistory aHistory) {
        
		String historyId = aHistory.getHistoryId();
        CodeReviewResource rsrc = (CodeReviewResource)getProvider().getProperty(historyId,"codereview.cpp.resource");
        
        // Node type 12: declarations
        List<IASTNode> simpleDeclarations = rsrc.getTypedNodeList(rsrc.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        // The list is narrowed to simple declarations, which lets the cast in the loop succeed
        // without a check.
        ASTHelper.satisfy(simpleDeclarations, declarationFilter);
        
        for(Iterator<IASTNode> it = simpleDeclarations.iterator(); it.hasNext(); )
        {
        	IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
        	IASTDeclSpecifier specifier = sdec.getDeclSpecifier();
         	// Both const and the storage class come from the one specifier that every declarator
         	// in the declaration shares.
         	if( specifier.isConst() )
        	{
        		IASTDeclarator[] dors = sdec.getDeclarators();
        		// This flag stops the loop after the first report. For static const double a, b;
        		// only a is reported, even though b has no initializer either.
        		boolean foundResult = false;
        		for ( int i = 0; i < dors.length && !foundResult; i++)
        		{
        			// A function declaration such as static const int f(); has no initializer, so
        			// it is skipped here rather than reported.
        			if ( dors[i] instanceof IASTFunctionDeclarator)
        				continue;
        	
        			IASTInitializer init = dors[i].getInitializer();
        			// The static test does not depend on the declarator, so for a const,
        			// non-static declaration no declarator is ever reported.
        			if( init == null && specifier.getStorageClass() == IASTDeclSpecifier.sc_static)
 					
        			{
	        			rsrc.generateResultsForASTNode(this, historyId, dors[i]);
	        			foundResult = true;
        			}
        		}
        	}
        }

    }
    
}// class
