/*
 * Code review rule that reports local variables whose names differ from another variable of the
 * same method only in letter case. Methods are first passed through MIFILTERS by
 * ASTHelper.satisfy. For each method, it builds a list of distinct names declared directly in the
 * body. Then, for each of those names, it scans all variable fragments found under the method and
 * reports at most one that is a case-variant.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.conventions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidVariableNamesDifferByCharacterCases  extends AbstractCodeReviewRule{

	/**
	 * A single modifier filter on the abstract modifier, applied to the method list before
	 * analysis.
	 */
	private static final IRuleFilter [] MIFILTERS = new IRuleFilter[] { 
		new ModifierRuleFilter(ASTModifier.TYPE_ABSTRACT, false),
	};
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		String historyId = history.getHistoryId();
		
		List<ASTNode> list_method = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		
		// satisfy is given the list itself; the loop below walks that same list.
		ASTHelper.satisfy(list_method, MIFILTERS);
		
		Iterator<ASTNode> it_method = list_method.iterator();
		while(it_method.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) it_method.next();
			
			List<ASTNode> list_variable = resource.getTypedNodeList(md, ASTNode.VARIABLE_DECLARATION_FRAGMENT);
			
			List<String> list_variable_name = new ArrayList<String>(0);
			
			Iterator<ASTNode> it_variable1 = list_variable.iterator();
			while(it_variable1.hasNext())
			{
				VariableDeclarationFragment vdf1 = (VariableDeclarationFragment) it_variable1.next(); 
				
				// only variables declared directly in the method body
				if(vdf1.getParent().getParent().getParent().getNodeType() == md.getNodeType())
				{
					SimpleName variable_name1 = vdf1.getName();
					
					String s1 = variable_name1.getFullyQualifiedName();
					
					if(!list_variable_name.contains(s1))
					{
						list_variable_name.add(s1);						
					}
					
				}
			}
			
			Iterator<String> it = list_variable_name.iterator();
			while(it.hasNext())
			{
				String s3 = it.next();
				
				int count = 0;
				
				Iterator<ASTNode> it_variable2 = list_variable.iterator();
				// count stops the scan after the first report for each name.
				while(it_variable2.hasNext() && count < 1)
				{
					VariableDeclarationFragment vdf2 = (VariableDeclarationFragment) it_variable2.next();
					SimpleName variable_name2 = vdf2.getName();
					
					String s2 = variable_name2.getFullyQualifiedName();
					
					// This scan covers every fragment under the method, including nested blocks,
					// so an inner Total is reported against a body-level total. If the body
					// declares both total and Total, each name finds the other, and both fragments
					// are reported.
					if(!s3.equals(s2) && s3.equalsIgnoreCase(s2))
					{
						resource.generateResultsForASTNode(this, historyId, variable_name2);
						count++;
					}
				}
			}
			
		}
	}
}
