package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;

/**
 * Is the actual parameter to a formal parameter of array type whose dimension has a
 * constant-expression smaller than the size of the array argument?
 *
 * If a function parameter is of array type and has a size, it is reported by this rule.
 */
public class RuleDeclarationFncDecArrayMagnitude extends AbstractAnalysisRule{
   

	// Keeps only function declarators (node type 39)
    private static ASTNodeTypeRuleFilter funcDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDeclarator,true);
    
    
    /**
     * Reports each parameter of a function declarator that is declared as a one-dimensional array
     * with an explicit size; only the declaration is inspected, never the argument passed at a
     * call site.
     */
    public void analyze(AnalysisHistory aHistory) {
        
        String historyId = aHistory.getHistoryId();
        CodeReviewResource rsrc = (CodeReviewResource)getProvider().getProperty(historyId,"codereview.cpp.resource");

        // Node type 14: declarators
        List<IASTNode> functionDecList = rsrc.getTypedNodeList(rsrc.getResourceCompUnit(),CodeReviewVisitor.TYPE_IASTDeclarator);
        // The filter prunes the list in place, so afterwards it holds only nodes accepted by
        // funcDecFilter.
        ASTHelper.satisfy(functionDecList,funcDecFilter);
        
        for (IASTNode obj : functionDecList) 
        {
        	// The filter keeps node type 39, but the cast below still needs a type check, so any
        	// other node is skipped instead of failing the cast.
        	if (!(obj instanceof IASTFunctionDeclarator))
        		continue;
        	
        	IASTFunctionDeclarator funcDec = (IASTFunctionDeclarator)obj;
        	// Node type 43: parameter declarations
        	List<IASTNode> paraList = rsrc.getTypedNodeList(funcDec, CodeReviewVisitor.TYPE_IASTParameterDeclaration);
	        
        	for (IASTNode para : paraList)
        	{
        		// The cast assumes every node of type 43 is a parameter declaration; a
        		// multi-dimensional or unsized array parameter is not reported.
        		if(isInitializedSingleDimensionalArray(((IASTParameterDeclaration)para).getDeclarator()))
        		{
        			// A result is reported once per matching parameter, so one function can give
        			// several results.
        			rsrc.generateResultsForASTNode(this, aHistory.getHistoryId(), para);
        		}
        	}
        }           
    }
    
    
    /**
     * Returns whether the given declarator is a single dimensional array
     * whose dimension is given by a constant expression.
     * 
     * @param dec the declarator to check
     * @return boolean
     */
    private boolean isInitializedSingleDimensionalArray(IASTDeclarator dec)
    {
    	if( dec instanceof IASTArrayDeclarator )
    	{
    		IASTArrayDeclarator arrayDec = (IASTArrayDeclarator)dec;
    		IASTArrayModifier[] mod = arrayDec.getArrayModifiers();
    		
    		// Two-dimensional arrays have two modifiers and are excluded here, and so is an
    		// unsized array such as "int a[]", because it has no constant expression.
    		if(mod.length == 1 && mod[0].getConstantExpression() != null)
    			return true;
    	}
    	
    	return false;
    	
    }
}
