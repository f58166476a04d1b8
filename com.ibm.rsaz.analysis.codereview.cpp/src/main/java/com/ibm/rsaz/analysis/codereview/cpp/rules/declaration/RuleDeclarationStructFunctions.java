/*
 * Reports each struct that declares a member function, once per struct, and only when the resource
 * is C++. Declarations are fetched from the compilation unit and passed through two filters that
 * keep simple declarations whose specifier is a struct. Each struct's members are then scanned
 * until ClassMembersHelper first recognizes one as a function.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.StructTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Reports structs that declare member functions, once per struct.
 */
public class RuleDeclarationStructFunctions extends AbstractAnalysisRule{
	
	// Simple declarations (node type 85) that declare a struct
	private static IRuleFilter[] structFilter = 
										new IRuleFilter[] { new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true), 
	    							   	new StructTypeRuleFilter(true)
	    							   };
	
    public void analyze(AnalysisHistory aHistory) {
        
        String historyId = aHistory.getHistoryId();
        // The history id is the key under which the provider holds the resource for this run.
        CodeReviewResource rsrc   = (CodeReviewResource)getProvider().getProperty(historyId,"codereview.cpp.resource");
                
        // Only resources of type 0 are checked
        if (rsrc.getResourceType() != CodeReviewResource.CPP_RESOURCE)
        	return;

        // Node type 12: declarations
        List<IASTNode> structList = rsrc.getTypedNodeList(rsrc.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
	        
        // This name refers to the same list, so the filtering below changes structList as well.
        List<IASTNode> cppSimpleList = structList;
	        
        // Both filters are applied, so the remaining elements are simple declarations that declare
        // a struct.
        ASTHelper.satisfy(cppSimpleList,structFilter);
	        
        for( Iterator<IASTNode> iter = cppSimpleList.iterator(); iter.hasNext(); )
        {
        	// Cast it to a simple decleration
        	IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)iter.next();
        	// The cast depends on the struct filter having kept only declarations whose specifier
        	// is a composite type.
        	IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier)(sDec.getDeclSpecifier());
        	// Each member is a declaration inside the struct body, so fields, nested types and
        	// functions all appear here.
        	IASTDeclaration[] stdunions = classSpec.getMembers();
        	
	    	for( int iCtr = 0; iCtr < stdunions.length; iCtr++ )
	    	{
	    		if(ClassMembersHelper.memberIsFunction(stdunions[iCtr]))
	    		{
	    			   // The result is placed on the struct's name node rather than on the member
	    			   // function, so the marker points at the struct.
	    			   rsrc.generateResultsForASTNode(this , aHistory.getHistoryId(), classSpec.getName() );
	    			   // Breaking out here keeps one result per struct. A struct with three
	    			   // methods is reported once, at its first method.
	    			   break;
	    		}	    		
	    	}// For all members.
        }// For all simple declarations
    }// Method
}// class
