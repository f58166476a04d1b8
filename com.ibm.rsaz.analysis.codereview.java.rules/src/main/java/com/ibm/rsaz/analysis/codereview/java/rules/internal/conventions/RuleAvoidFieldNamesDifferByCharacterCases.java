/*
 * Code review rule that reports fields whose names differ from another field only in letter case.
 * For each type declaration, it first gathers the names of fields declared directly in that type
 * into temp, reporting a name that already has a case-variant there. It then checks fields of the
 * type declarations found under that type against the same list. matchFound does the comparison.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.conventions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidFieldNamesDifferByCharacterCases extends AbstractCodeReviewRule {
	
	@SuppressWarnings("unchecked")
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		String historyId = history.getHistoryId();
		
		CompilationUnit cu = resource.getResourceCompUnit();
		
		List<ASTNode> list_td = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
		
		Iterator<ASTNode> it_td = list_td.iterator();
		while(it_td.hasNext()){
			TypeDeclaration td = (TypeDeclaration)it_td.next();
			
			String class_name = td.getName().toString();
			
			List<ASTNode> list_field = resource.getTypedNodeList(td, ASTNode.FIELD_DECLARATION);
			
			// The name list starts empty for each type, so fields are only compared with names
			// gathered for the type being processed.
			List<String> temp = new ArrayList<String>(0);
			
			Iterator<ASTNode> it_field = list_field.iterator();
			while(it_field.hasNext()){ 
				FieldDeclaration fd = (FieldDeclaration)it_field.next();
				
				
				ASTNode fdp = fd.getParent();
				
				// Field declarations whose parent is not a type declaration are skipped before the
				// cast below.
				if(fdp.getNodeType() == ASTNode.TYPE_DECLARATION){
					
					TypeDeclaration ft = (TypeDeclaration)fd.getParent();
					
					String field_parent_class = ft.getName().toString();
	
					
					// only fields declared directly in this type
					if(field_parent_class.equals(class_name)){
						Iterator<VariableDeclarationFragment> it_fd = fd.fragments().iterator();
						while(it_fd.hasNext()){
							VariableDeclarationFragment vdf = it_fd.next();
							
							SimpleName field_name = vdf.getName();
							String identifier = field_name.getIdentifier();
							
							// The check runs before the add, so only the later field of a pair is
							// reported: with fields count then Count, count is stored, and Count
							// then matches and is reported.
							if(matchFound(temp, identifier)){
								resource.generateResultsForASTNode(this, historyId, field_name);
							}
							
							// Exact repeats are stored too; matchFound never treats an identical
							// name as a match.
							temp.add(identifier);
							
						}
					}
				}
			}
			
			
			// Fields of these inner types are compared with the outer type's names but not added
			// to temp, so here they are not compared with each other.
			List<ASTNode> list_child_class = resource.getTypedNodeList(td, ASTNode.TYPE_DECLARATION);
			
			Iterator<ASTNode> it_child_class = list_child_class.iterator();
			while(it_child_class.hasNext()){ 
				TypeDeclaration c_td = (TypeDeclaration)it_child_class.next();
				
				
				List<ASTNode> list_field_1 = resource.getTypedNodeList(c_td, ASTNode.FIELD_DECLARATION);
				
				Iterator<ASTNode> it_field_1 = list_field_1.iterator();
				while(it_field_1.hasNext()){
				
					FieldDeclaration fd_1 = (FieldDeclaration)it_field_1.next();

					Iterator<VariableDeclarationFragment> it_fd_1 = fd_1.fragments().iterator();
					while(it_fd_1.hasNext()){
						VariableDeclarationFragment vdf_1 = it_fd_1.next();
						
						SimpleName field_name_1 = vdf_1.getName();
						String identifier_1 = field_name_1.getIdentifier();
						
						if(matchFound(temp, identifier_1)){
							resource.generateResultsForASTNode(this, historyId, field_name_1);
						}
						
					}
				}
			}
				
				
		}
	
	}
	
	/**
	 * Returns true when some stored name equals name ignoring case but not exactly. For example,
	 * stored id against ID gives true, while stored id against id gives false.
	 */
	private boolean matchFound(List<String> list_name, String name){
		boolean match_found = false;
		
		Iterator<String> it_string = list_name.iterator();
		while(it_string.hasNext() && (!match_found)){ 
			String class_name_1 = it_string.next();
			if(!class_name_1.equals(name) && class_name_1.equalsIgnoreCase(name)){ 
				match_found = true; 
				break; 
			}
		}
		
		return match_found;
	}
	
}
