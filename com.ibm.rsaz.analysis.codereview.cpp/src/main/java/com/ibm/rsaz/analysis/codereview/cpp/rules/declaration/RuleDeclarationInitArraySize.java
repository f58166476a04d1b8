/*
 * Flags one-dimensional array variables declared with both an explicit size and an initializer,
 * such as int a[3] = {1,2,3};. The resource supplies every declarator in the compilation unit, the
 * static filter reduces that list to array declarators, and the loop then checks each one's
 * parent, modifier count, size expression and initializer before reporting it.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 *	Is an initializer specified for an array that has a size?
 *	
 *	Determines if a declaration for an array with both a size and a initializer occurred
 */
public class RuleDeclarationInitArraySize extends AbstractAnalysisRule {

	// Keeps only array declarators (node type 0)
    private static ASTNodeTypeRuleFilter arrayDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTArrayDeclarator,true);

    public void analyze(AnalysisHistory aHistory) {
        
        // The history id is the key that links this run to the resource object the provider stored
        // for it.
        CodeReviewResource rsrc = (CodeReviewResource)getProvider().getProperty(aHistory.getHistoryId(),"codereview.cpp.resource");

        // Node type 14: declarators
        List<IASTNode> arrayDecList = rsrc.getTypedNodeList(rsrc.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclarator);
        
        // The same list is iterated afterwards, and the cast inside the loop has no type check, so
        // the loop depends on this call leaving only array declarators in it.
        ASTHelper.satisfy(arrayDecList, arrayDecFilter);

        for( Iterator<IASTNode> iter = arrayDecList.iterator();iter.hasNext();)
        {
        	IASTArrayDeclarator currentASTArrDec = (IASTArrayDeclarator)iter.next();
        	IASTArrayModifier[] mod  = currentASTArrDec.getArrayModifiers();
        	
        	// Requiring a simple-declaration parent leaves out array parameters and other
        	// contexts, and one modifier leaves out int m[2][2] = {...}, which has two modifiers.
        	if(currentASTArrDec.getParent() instanceof IASTSimpleDeclaration && mod.length == 1){
        		// Run the constant expression check only for a 1-dimensional array
        		IASTExpression expr = mod[0].getConstantExpression();
        		// A null expression means empty brackets, so int b[] = {1,2}; is not reported
        		// because its size comes from the initializer.
        		if (null != expr)
        		{
        			IASTInitializer init = currentASTArrDec.getInitializer();
		        
        			if(init != null)
        			{
        				// The result is attached to the array declarator itself, not to the whole
        				// declaration.
        				rsrc.generateResultsForASTNode(this, aHistory.getHistoryId(), currentASTArrDec);
        			}
        		}
        	}
        }
    }
}
