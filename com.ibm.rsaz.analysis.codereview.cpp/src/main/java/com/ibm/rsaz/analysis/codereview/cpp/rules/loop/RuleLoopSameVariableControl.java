/*
 * Reports a loop that directly contains another loop driven by the same variable. analyze collects
 * the loop statements of the compilation unit and passes each one, and each candidate inner loop,
 * through getInitializerBinding to find a control variable name. A for loop's control variable
 * comes from its initializer, and a while or do loop's from its condition. The two names are
 * matched by resolved binding, and each match is reported at the inner loop's name node.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.loop;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTDoStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Loop/RuleLoopSameVariableControl
 * 
 */
public class RuleLoopSameVariableControl extends AbstractAnalysisRule {
	
	// Node types of for, while and do loops
	private static int[] loopTypes = {IASTNodeTypes.IASTForStatement, IASTNodeTypes.IASTWhileStatement, IASTNodeTypes.IASTDoStatement};
	
	/**
	 * Built from loopTypes and applied below to narrow the collected statements to for, while and
	 * do loops.
	 */
	private static ASTNodeTypeRuleFilter loopTypeRuleFilter = new ASTNodeTypeRuleFilter(loopTypes, true);

	public void analyze(AnalysisHistory history) {
	    //Get resource associated with history
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
        //Get outer loops
        List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);
        // Filters the list in place, so every element left is a loop and the cast to IASTStatement
        // in the loop below holds.
        ASTHelper.satisfy(list, loopTypeRuleFilter);
        
        //Loop through each outer loop looking for nested loops
        IASTName outerControlVar = null;
        IASTName initializerName = null;
        IASTStatement stat;
        for (Iterator<IASTNode> iter = list.iterator(); iter.hasNext(); ) {
        	
        	stat = (IASTStatement) iter.next();
        	// The outer loop's control variable name, or null if its initializer or condition has
        	// no recognisable variable.
        	outerControlVar = getInitializerBinding(stat);
        	IASTStatement body = null;
        	
        	if (stat instanceof IASTForStatement) {
        		body = ((IASTForStatement)stat).getBody();	
        	} else if (stat instanceof IASTWhileStatement) {
        		body = ((IASTWhileStatement)stat).getBody();	
        	} else if (stat instanceof IASTDoStatement) {
        		body = ((IASTDoStatement)stat).getBody();	
        	}
        	
        	// Loops with no control variable cannot be compared, so they are skipped.
        	if (outerControlVar == null || body == null) 
        		continue;
    		else if (!(body instanceof IASTCompoundStatement)) {
    			// A body without braces is itself treated as the candidate inner loop, e.g. for (i
    			// = 0; i < n; i++) for (i = 0; i < m; i++) x++; getInitializerBinding returns null
    			// for any non-loop statement, so only a directly nested loop can be reported.
    			initializerName = getInitializerBinding(body);
    			if (initializerName != null) {
    				// Bindings are compared rather than names, so two distinct variables that are
    				// both named i in different scopes do not match; the result is reported on the
    				// name's parent, the declarator or id expression.
    				IBinding initializerBinding = initializerName.resolveBinding();
    				if(initializerBinding != null && initializerBinding.equals(outerControlVar.resolveBinding())) 
    					resource.generateResultsForASTNode(this, history.getHistoryId(), initializerName.getParent());	
    			}
    			continue;
    		} 
    			
    		// Only the direct children of the braced body are checked; a loop nested inside an if
    		// or an inner block within the body is not examined.
    		IASTStatement[] statements = ((IASTCompoundStatement)body).getStatements();
    		for (int iCtr = 0; iCtr < statements.length; iCtr ++) {
    			initializerName = getInitializerBinding(statements[iCtr]);
    			if (initializerName != null) {
    				IBinding initializerBinding = initializerName.resolveBinding();
    				if(initializerBinding != null && initializerBinding.equals(outerControlVar.resolveBinding())) 
    					resource.generateResultsForASTNode(this, history.getHistoryId(), initializerName.getParent());
    			}
    		}
    		
        }
        
	}

	/**
	 * Returns the name that controls a loop, or null. For a for loop this comes from the
	 * initializer statement; for while and do loops it comes from the condition. Any other
	 * statement returns null.
	 */
	private IASTName getInitializerBinding(IASTStatement stat) {

		IASTExpression expression = null;
		if (stat instanceof IASTForStatement) {
        	IASTStatement initializerStatement = ((IASTForStatement)stat).getInitializerStatement();
        	if (initializerStatement instanceof IASTDeclarationStatement) {
        		// Only the first declarator is used, so for (int i = 0, j = 0; ...) yields i.
        		IASTDeclarator[] declarators = ((IASTSimpleDeclaration)((IASTDeclarationStatement)initializerStatement).getDeclaration()).getDeclarators();
        		if (declarators.length > 0) {
        			return declarators[0].getName();
        		}
        	} else if (initializerStatement instanceof IASTExpressionStatement) {
        		expression = ((IASTExpressionStatement)initializerStatement).getExpression();		
        	}
    	} else if (stat instanceof IASTWhileStatement) {
    		expression = ((IASTWhileStatement)stat).getCondition();		
    	} else if (stat instanceof IASTDoStatement) {
    		expression = ((IASTDoStatement)stat).getCondition();		
    	}
		// The left operand is taken for any binary operator: i = 0 and i < n both yield i, while n
		// > i yields n.
		if (expression instanceof IASTBinaryExpression) {
			IASTExpression operand1 = ((IASTBinaryExpression)expression).getOperand1();
			if (operand1 instanceof IASTIdExpression) {
				return ((IASTIdExpression)operand1).getName();
			}
		} 
		// A bare identifier condition such as while (flag) yields flag.
		if (expression instanceof IASTIdExpression) {
			return ((IASTIdExpression)expression).getName();			
		} 
		// Reached for conditions like while (*p) or f(x) and for non-loop statements.
		return null;
	}
	
}
