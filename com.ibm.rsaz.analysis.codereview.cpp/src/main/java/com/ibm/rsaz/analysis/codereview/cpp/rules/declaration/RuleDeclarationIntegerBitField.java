/*
 * Reports bit-field declarators in any simple declaration whose specifier is not a simple int
 * specifier. Declarations are fetched from the compilation unit and reduced to simple
 * declarations. specifierIsInteger decides once per declaration whether to look at its
 * declarators, and declaratorIsBitField then picks out those that carry a width. A declaration can
 * produce several results, one for each bit field it declares.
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

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFieldDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Are bit fields integers?
 * 
 * Reports bit field declarators of simple declarations whose declaration
 * specifier (left side) is not of type int.
 * 
 */

public class RuleDeclarationIntegerBitField extends AbstractAnalysisRule {

	// Keeps only simple declarations (node type 85)
    private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true);

    public void analyze(AnalysisHistory aHistory) {
        
        CodeReviewResource rsrc = (CodeReviewResource)getProvider().getProperty(aHistory.getHistoryId(),"codereview.cpp.resource");

        // Node type 12: declarations
        List<IASTNode> simpleDecList = rsrc.getTypedNodeList(rsrc
                                                          .getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

        // After this call the list holds simple declarations, so the cast below needs no
        // instanceof check.
        ASTHelper.satisfy(simpleDecList, simpleDecFilter);

        for(Iterator<IASTNode> iter = simpleDecList.iterator();iter.hasNext();)
        {
        	IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)iter.next();        
			IASTDeclSpecifier spec = sDec.getDeclSpecifier();			

        	 // Because the test is on the declaration's specifier, a declaration passes or fails
        	 // as a whole. char a:2, b:3; fails it, and both declarators are then examined.
        	 if(!(specifierIsInteger(spec)))
        	 {
        		 IASTDeclarator[] dors = sDec.getDeclarators();
        		 
        		 for( int iCtr = 0; iCtr < dors.length; iCtr++ )
        		 {
        			 // Declarators without a width, such as plain char c; members, fail this test
        			 // and are never reported.
        			 if(declaratorIsBitField(dors[iCtr]))
        			 {
        				 // The declarator, not the declaration, is marked, so each offending field
        				 // gets its own result.
        				 rsrc.generateResultsForASTNode(this, aHistory.getHistoryId(), dors[iCtr]);
        			 }
        		 }
        	 }
        }    
    }
    
   /**
    * Returns true for a simple specifier whose type is t_int. char gives t_char and a typedef name
    * gives a non-simple specifier, so both return false.
    */
   private boolean specifierIsInteger(IASTDeclSpecifier spec)
    {
    	if (spec instanceof IASTSimpleDeclSpecifier)
    	{
    		// Only the base type is compared, so modifiers recorded in other fields of the
    		// specifier do not affect the outcome.
    		if(IASTSimpleDeclSpecifier.t_int == ((IASTSimpleDeclSpecifier)spec).getType())
    		return true;
    		else return false;
    	}
    	else return false;
    }   
    
   /**
    * Returns true when the declarator is a field declarator that has a width expression.
    */
   private boolean declaratorIsBitField(IASTDeclarator dec)
   {
	   if(dec instanceof IASTFieldDeclarator)
	   {
		   // A field declarator may lack a width, in which case the size is null and the field is
		   // not a bit field.
		   if(((IASTFieldDeclarator)dec).getBitFieldSize() != null)
			   return true;
		   else return false;
	   }
	   else return false;
   }
}
