/*
 * Code review rule that flags interface fields whose names are not entirely upper case. analyze
 * takes the compilation unit from the resource and collects its type declarations, keeping only
 * interfaces. For each field declaration under an interface, it checks every declared fragment
 * separately. When a name fails the check, it reports that name node through the resource under
 * the current history id.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.conventions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAlwaysDeclareFiledsOfInterfaceInUpperCase extends AbstractCodeReviewRule {

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		String historyId = history.getHistoryId();
		
		CompilationUnit cu = resource.getResourceCompUnit();
		
		List<ASTNode> list_td = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
		
		Iterator<ASTNode> it = list_td.iterator();
		while(it.hasNext()){ 
			TypeDeclaration td = (TypeDeclaration)it.next(); 
			
			// process only interface
			if(td.isInterface()){
			
			    List<ASTNode> list_field = resource.getTypedNodeList(td, ASTNode.FIELD_DECLARATION);
			    
			    Iterator<ASTNode> it_field = list_field.iterator();
			    while(it_field.hasNext()){ 
			    	FieldDeclaration fd = (FieldDeclaration)it_field.next();
			    	
			    	// A declaration such as int A = 1, b = 2; has two fragments, so only b would
			    	// be reported here.
			    	Iterator<?> it_fragment = fd.fragments().iterator();
				    while(it_fragment.hasNext()){ 
				    	VariableDeclarationFragment vdf = (VariableDeclarationFragment)it_fragment.next();
				    	SimpleName field_name = vdf.getName(); 
				    	String identifier = field_name.getIdentifier();
				    	// Upper-casing leaves digits and underscores as they are, so MAX_SIZE_2
				    	// equals its upper-case form and passes, while maxSize becomes MAXSIZE and
				    	// is reported.
				    	if(!identifier.toUpperCase().equals(identifier)){
				    		resource.generateResultsForASTNode(this, historyId, field_name);
				    	}
				    }
			    }
			}
		}
	}

}
