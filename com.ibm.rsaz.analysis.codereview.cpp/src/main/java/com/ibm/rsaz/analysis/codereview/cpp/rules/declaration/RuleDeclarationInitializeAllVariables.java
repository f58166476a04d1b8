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
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCatchHandler;

/**
 * Is the declaration of an automatic (non-member), (non-static and non-extern) variable that, if uninitialized,
 * could effect an operation (because its value is used) performed before the variable is assigned a value, without 
 * and initial value?
 * 
 * No data flow analysis is done; every uninitialized variable of a simple type is reported.
 * 
 * Array declarators are skipped, which avoids cases where the default constructor of a custom type is called.
 */
public class RuleDeclarationInitializeAllVariables extends AbstractAnalysisRule{
   
	// Simple Declaration (node type 85)
	private static final ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true);
  
	// Getting declerations of non-pointer variables only
	public void analyze(AnalysisHistory aHistory) {
    	    	
        // Reports uninitialized non-pointer, non-array variables of built-in types outside classes
        // and catch handlers.
        String historyId = aHistory.getHistoryId();
    	CodeReviewResource rsrc  = (CodeReviewResource)getProvider().getProperty(historyId,"codereview.cpp.resource");
        
        // Node type 12: declarations
        List<IASTNode> asticleList = rsrc.getTypedNodeList(rsrc.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        
        List<IASTNode> cppSimpleList = asticleList;
        
        ASTHelper.satisfy(cppSimpleList,simpleDecFilter);
            
        for( Iterator<IASTNode> iter = cppSimpleList.iterator(); iter.hasNext(); ){
        	// Cast it to a simple decleration
        	IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)iter.next();
        	
        	// disable this for member variables. Basically we are in class specifier and the parent is class specifier.
        	// Extracting the parent and seeing its type
        	
        	IASTNode parent = sDec.getParent();
        	// Skip member and catch handler declarations.
        	if( parent instanceof IASTCompositeTypeSpecifier || parent instanceof ICPPASTCatchHandler)
        		continue;
        	
        	// check out all declerators in this simple declaration
        	IASTDeclarator[] declerators = sDec.getDeclarators();
        	// Holds the declarator of the current loop pass; it is declared outside the loop and
        	// is reset on every pass.
        	IASTDeclarator currentDeclerator = null;
	    	    	
        	for ( int iCtr = 0; iCtr < declerators.length; iCtr++){
        		currentDeclerator = declerators[iCtr];
        		
        		//If function declerator jut continue
        		if(currentDeclerator instanceof IASTFunctionDeclarator)
        			continue;
        		
        		// If its a array declarator just continue
        		if(currentDeclerator instanceof IASTArrayDeclarator)
        			continue;
 		
        		// all pointer operators
        		IASTPointerOperator[] opers = currentDeclerator.getPointerOperators();
        		// Any pointer or reference operator makes this declarator a pointer or reference,
        		// which this rule leaves out.
        		if( opers.length > 0)
        			continue;
        				
        		// Only simple (built-in) types are checked
        		IASTDeclSpecifier spec = sDec.getDeclSpecifier();
        				
        		// Class, enum and named types such as "std::string s;" are skipped, because their
        		// default constructor may initialize them.
        		if( !(spec instanceof IASTSimpleDeclSpecifier))
        			continue;
        			        		
        		// disable for extern variable
        		if(spec.getStorageClass() == IASTDeclSpecifier.sc_extern )
        			continue;
	    	    		
        		// disable for typedef
        		if(spec.getStorageClass() == IASTDeclSpecifier.sc_typedef )
        			continue;

        		// We need decler that is not initialized to anything
        		IASTInitializer init = currentDeclerator.getInitializer();	    		
        		// Static locals and globals pass through to here, so "static int n;" is reported
        		// even though it is zero-initialized.
        		if( init == null ) 
        			rsrc.generateResultsForASTNode(this, aHistory.getHistoryId(), declerators[iCtr]);	        	    		 
	    	} 	        
	    } 
	}// Method 
}// class
