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

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTInitializerClause;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;

/**
 * Is the value of a pointer assigned to a reference variable?
 * If the C++ reference variables are initialized by a pointer, the effect that will take out
 * of this is that, that its no longer just another name, rather than a name that points
 * to an object located elsewhere.
 */
public class RuleDeclarationInitReference extends AbstractAnalysisRule {


    // Keeps only simple declarations (node type 85)
    private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true);
        
    /**
     * Reports reference declarators initialized with a dereference, such as "int &r = *p;",
     * checking only declarations of resources of type 0.
     */
    public void analyze(AnalysisHistory aHistory) {
    
        CodeReviewResource rsrc = (CodeReviewResource)getProvider().getProperty(aHistory.getHistoryId(),"codereview.cpp.resource");
            
        // Only resources of type 0 are checked
        if (rsrc.getResourceType() != CodeReviewResource.CPP_RESOURCE)
        	return;

        // Node type 12: declarations
        List<IASTNode> asticleList = rsrc.getTypedNodeList(rsrc.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

        List<IASTNode> cppSimpleList = asticleList;
        ASTHelper.satisfy(cppSimpleList,simpleDecFilter);
	                
        for( Iterator<IASTNode> iter = cppSimpleList.iterator(); iter.hasNext(); ){
	    	// Cast it to a simple decleration
	    	IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)iter.next();

	    	// Look at each declarator of the declaration.
	    	IASTDeclarator[] dors = sDec.getDeclarators();
	
	    	// Every declarator is checked on its own, so "int &a = *p, &b = *q;" gives two
	    	// results.
	    	for( int iCtr = 0; iCtr < dors.length; iCtr++ )
	    	{
	    		// Step 1. Does it have an assignment
	    		IASTInitializer init = dors[iCtr].getInitializer();
	    		
	    		// Step 2. If its a reference type.
	    		IASTPointerOperator[] oprs = dors[iCtr].getPointerOperators();
	    		
	    		// Only a single level of reference is checked
	    		if( init !=null && oprs.length == 1 && oprs[0] instanceof ICPPASTReferenceOperator){
	    			
	    		    // A reference to a pointer such as "int *&r" has two operators, and a double
	    		    // reference has two as well, so neither reaches this check.
	    		    if(initializedByPointer(aHistory,rsrc,init))
	    		    		 rsrc.generateResultsForASTNode(this, aHistory.getHistoryId(), dors[iCtr]);
	    		}
	    	}// For all declerators.
        }// For all simple decerlations
    }
    

    /*
     * Helper to return if the initializer is a dereferenced pointer.
     * Only an initializer expression holding a unary expression is handled.
     */
    private boolean initializedByPointer(AnalysisHistory aHistory,CodeReviewResource rsrc,IASTInitializer initValue){
    
    	// First the IASTEqualsInitializer
    	if(initValue instanceof IASTEqualsInitializer ){
    	
    			// Yup the init Value is a initialer expression get the expression.
    			IASTInitializerClause expr = ((IASTEqualsInitializer)initValue).getInitializerClause();
    		
    			// Get the underlying and see the unary operation.
    			if( expr instanceof IASTUnaryExpression){
    				// Only the outermost operator is looked at, so "*p + 0" or "(*p)" wrapped in
    				// another expression kind is not matched.
    				int type = ((IASTUnaryExpression)expr).getOperator();
    			
     				if( type == IASTUnaryExpression.op_star )
     						return true;
    			}
     		}
    	// Constructor-style or brace initializers are not initializer expressions and always give
    	// false here.
    	return false;
    }
}
