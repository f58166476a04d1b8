/*
 * Code review rule that reports imports from the package the compilation unit itself declares. For
 * each package declaration found, it takes the package part of every import's name and compares it
 * with the package name. On a match, it reports the import node. With no package declaration,
 * nothing is reported.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.conventions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;

public class RuleAvoidImportingClassesFromThePackageOfCurrentClass extends AbstractCodeReviewRule {

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		String historyId = history.getHistoryId();
		
		List<ASTNode> list_package = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.PACKAGE_DECLARATION);
		
		if(list_package.size()>0){
			Iterator<ASTNode> i = list_package.iterator();
			
			while(i.hasNext()){ 
				PackageDeclaration pd = (PackageDeclaration)i.next();
				
			
				Name name_0 = pd.getName(); 
				
				String packageName = name_0.getFullyQualifiedName();
				
				List<ASTNode> list_imports = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IMPORT_DECLARATION);
				
				Iterator<ASTNode> it = list_imports.iterator();
				while(it.hasNext()){ 
					ImportDeclaration  id = (ImportDeclaration)it.next();
					
					Name name = id.getName(); 
					String import_name = name.getFullyQualifiedName();
				
					// package part of the imported name
					int temp = import_name.lastIndexOf('.');
					
					// For a single-type import, the text before the last dot is taken, so com.a.B
					// gives com.a. For an on-demand import, the name is already the package (com.a
					// for com.a.*), so it is used whole. Math.max keeps substring from getting -1
					// when the name has no dot.
					String sub_string = id.isOnDemand() ? import_name : import_name.substring(0, Math.max(temp, 0));
					
					
					if(sub_string.equals(packageName)){
						resource.generateResultsForASTNode(this, historyId, id);
					}
				}
			}
		}
		
	}

}
