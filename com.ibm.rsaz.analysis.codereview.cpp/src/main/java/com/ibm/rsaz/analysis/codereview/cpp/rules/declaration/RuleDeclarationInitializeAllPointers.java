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

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCatchHandler;

/**
 * Does the declaration of a pointer variable specify an initial value?  (Not required for global pointers that will
 * be assigned later in the program and for member pointers that will be initialized in a constructor’s initializer list.)
 * 
 *  Catch handler declarations and member pointers are skipped.
 */
public class RuleDeclarationInitializeAllPointers extends AbstractAnalysisRule{
   
	// Simple Declaration (node type 85)
    private static final IRuleFilter[] FILTERS = new IRuleFilter[] {
        new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true)
        };

	// Getting declerations of pointer variables only
	public void analyze(AnalysisHistory aHistory) {
    	
		// Reports pointer declarators with no initializer, except members, catch parameters and
		// function declarators.
		String historyId = aHistory.getHistoryId();
		CodeReviewResource rsrc  = (CodeReviewResource)getProvider().getProperty(historyId,"codereview.cpp.resource");
	
	    // Node type 12: declarations
	    List<IASTNode> asticleList = rsrc.getTypedNodeList(rsrc
	                                                          .getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
	
	    List<IASTNode> cppSimpleList = asticleList;
	
	    // The filter prunes the list in place, so after this call it holds only simple
	    // declarations.
	    ASTHelper.satisfy(cppSimpleList, FILTERS);
	        
	    for( Iterator<IASTNode> iter = cppSimpleList.iterator(); iter.hasNext(); ){
	    	// Cast it to a simple decleration
	    	IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)iter.next();
	    	
	    	// disable this for member pointers. Basically we are in class specifier and the parent is class specifier.
	    	// Extracting the parent and seeing its type
	    	
	    	IASTNode parent = sDec.getParent();
	    	// Skip member and catch handler declarations.
	    	if( parent instanceof IASTCompositeTypeSpecifier || parent instanceof ICPPASTCatchHandler)
	    		continue;
	    	
	    	// check out all declerators in this simple declaration
	    	IASTDeclarator[] declerators = sDec.getDeclarators();
	    	
	    	for ( int iCtr = 0; iCtr < declerators.length; iCtr++){
	    		
	    		// A function prototype returning a pointer, such as "int *f();", has pointer
	    		// operators but declares no variable, so it is skipped.
	    		if(declerators[iCtr] instanceof IASTFunctionDeclarator)
	    			continue;
	    		    		
	    		// all pointer operators
	    		IASTPointerOperator[] opers = declerators[iCtr].getPointerOperators();
	    		// Reference declarators also carry a pointer operator, so an uninitialized
	    		// reference is reported here as well.
	    		if( opers.length <= 0)
	    			continue;
	    			
	    		// We need decler that is not initialized to anything
	    		IASTInitializer init = declerators[iCtr].getInitializer();
	    			    			
	    		// Extern and static pointers are not excluded, so "extern int *p;" is reported
	    		// too.
	    		if( init == null ) 
	    			rsrc.generateResultsForASTNode(this, aHistory.getHistoryId(), declerators[iCtr]);	        	    		 
	    	} 
	    } 
	}// Method
}// class
