/*
 * For every class declaration in a C++ compilation unit, this rule scans the class members and
 * reports each friend declaration whose declared name is not an operator name. Friend operators
 * therefore pass, while all other friends are flagged. The resource fetched from the analysis
 * provider supplies both the declaration nodes and the reporting call. The static filter narrows
 * the declarations before the member scan.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTOperatorName;

/**
    Reports friend declarations in classes, except friend operators.
 */ 

public class RuleClassesAvoidFriendFunctions extends AbstractAnalysisRule
{
	/**
	 * The filter is shared by every instance and keeps only simple declarations that the class
	 * filter accepts. The cast to a composite type specifier in the loop depends on this
	 * narrowing.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
        new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
        new ClassRuleFilter(true)
    };
   
    public void analyze(AnalysisHistory history)
    {
    	// The resource is looked up by history id under a fixed property key. The cast assumes the
    	// provider stores a CodeReviewResource there.
    	CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
        
        if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
        {
        	List<IASTNode> classList = resource.getTypedNodeList( resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration );
        	// The return value of satisfy is not kept, so the loop below relies on classList
        	// having been narrowed by this call.
        	ASTHelper.satisfy( classList, classFilter );
        	        	
        	for( Iterator<IASTNode> it = classList.iterator(); it.hasNext(); )
        	{
        		IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();
        		ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
        		IASTDeclaration[] members = classSpec.getMembers();
           		
        		for(int iCtr = 0; iCtr < members.length; iCtr++)
        		{
        			if( ClassMembersHelper.memberIsFriendDeclaration(members[iCtr]) )
        			{
        				IASTName memberFunctionName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
        				
        				// Example: "friend bool operator==(const A&, const A&);" has an operator
        				// name and is skipped, while "friend void helper(A&);" is reported. A null
        				// name also fails instanceof, so such a friend is reported. The whole
        				// member declaration is the reported node.
        				if( !( memberFunctionName instanceof ICPPASTOperatorName ) )
        					resource.generateResultsForASTNode( this, history.getHistoryId(), members[iCtr] );
        			}
        		}
        	}
        }
    }

   
   
   
}
