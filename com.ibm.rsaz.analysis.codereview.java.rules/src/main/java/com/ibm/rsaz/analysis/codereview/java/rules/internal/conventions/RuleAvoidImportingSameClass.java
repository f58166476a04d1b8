/*
 * Code review rule that reports each import whose fully qualified name already appeared in an
 * earlier import of the same compilation unit.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.conventions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Name;

public class RuleAvoidImportingSameClass extends AbstractCodeReviewRule {

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		String historyId = history.getHistoryId();
		
		List<ASTNode> list_imports = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IMPORT_DECLARATION);
		
		List<String> temp = new ArrayList<String>(0);
		
		Iterator<ASTNode> it = list_imports.iterator();
		while(it.hasNext()) { 
			ImportDeclaration  id = (ImportDeclaration)it.next();
			
			Name name = id.getName(); 
			
			String import_name = name.getFullyQualifiedName();
			
			// Each name is checked before it is added, so with three identical imports the second
			// and third are reported. Only the name is compared, so on-demand and static flags
			// play no part.
			if(temp.contains(import_name)){ 
				resource.generateResultsForASTNode(this, historyId, id);
			}
			
			temp.add(import_name);
		}
	}

}
