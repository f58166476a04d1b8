package com.ibm.rsaz.analysis.codereview.java.rules.internal.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Avoid calling a synchronized method from another synchronized method 
 */
public class RuleAvoidCallingOneSynchronizedMethodFromAnother extends AbstractCodeReviewRule {

		
	/**
	 * This filter array is applied both to method declarations and to the invocations inside them,
	 * with modifier code 18 required on each.
	 */
	private static  IRuleFilter filter [] = {
		new ModifierRuleFilter(ASTModifier.TYPE_SYNCHRONIZED, true),
	};

	
	/**
	 * Given the resource find any problems and store them in the history
	 * 
	 * @param history the history
	 * @param resource the resource to analyze
	 */
	public void analyze(AnalysisHistory history, CodeReviewResource resource) { 
		        
        // the id to use on the problems
        String history_id = history.getHistoryId(); 
              
        // Get all methods from the compilation unit
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);

        ASTHelper.satisfy(list, filter);
      
        for (Iterator<ASTNode> iterator = list.iterator(); iterator.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) iterator.next();
			Block block = md.getBody();
			// Abstract and interface methods have no body and are skipped.
			if ( block != null ) {
				List<ASTNode> list1 = resource.getTypedNodeList(block, ASTNode.METHOD_INVOCATION);			
				ASTHelper.satisfy(list1, filter);
                // Every invocation that passes the filter is reported, not just the enclosing
                // method.
                resource.generateResultsForASTNodes(this, history_id, list1);
			}
		}
        	        
    } // end of analyze
	} // end of class
