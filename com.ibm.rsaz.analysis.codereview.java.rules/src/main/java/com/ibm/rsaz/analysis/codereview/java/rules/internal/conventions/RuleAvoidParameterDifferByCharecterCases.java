/*
 * Code review rule that reports method parameters whose names differ from an earlier parameter of
 * the same method only in letter case. It walks every type declaration, every method declaration
 * found under it, and each method's parameters in declaration order. For each method, it keeps a
 * list of the distinct names seen so far.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.conventions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleAvoidParameterDifferByCharecterCases extends AbstractCodeReviewRule {

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		String historyId = history.getHistoryId();
		
		List<ASTNode> listOfTd = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		
		Iterator<ASTNode> typeIterator = listOfTd.iterator();
		while(typeIterator.hasNext()){ 
			TypeDeclaration td = (TypeDeclaration)typeIterator.next();
			
			List<ASTNode> listOfMd = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			
			Iterator<ASTNode> it = listOfMd.iterator();
			while(it.hasNext()){ 
				MethodDeclaration md = (MethodDeclaration)it.next();
				
				// The list is fresh for each method, so parameters of different methods are never
				// compared.
				List<String> list_param = new ArrayList<String>(0);
				
				@SuppressWarnings("unchecked")
				List<Object> listOfParam = md.parameters();
				Iterator<?> paramIterator = listOfParam.iterator();
				while(paramIterator.hasNext()){ 
					SingleVariableDeclaration sgdecl = (SingleVariableDeclaration)paramIterator.next();
					SimpleName name = sgdecl.getName();
					String parameter = name.getFullyQualifiedName();
					
					// A name already in the list exactly is skipped entirely: it is neither
					// reported nor stored again.
					if(!list_param.contains(parameter)){
						
						for(String s: list_param){ 
							// For (int value, int Value), the name Value compares equal to value
							// ignoring case, so the second parameter is reported. A name matching
							// several stored variants is reported once per variant; for example,
							// AB after ab and Ab is reported twice.
							if(parameter.compareToIgnoreCase(s) == 0){
								resource.generateResultsForASTNode(this, historyId, sgdecl);
							}
						}
						list_param.add(parameter);
					}
				}
			}
		}
	}

}
