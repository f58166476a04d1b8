package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Rule to find calls to an overridden method inside a constructor for an abstract type.
 * <p>
 * <strong>Example</strong>
 * <pre>
 * public abstract class constructorAbstractMethod {
 *    private int sum;
 *    
 *    public constructorAbstractMethod() {
 *       //problem
 *       sum = <b>add(1,2)</b>;
 *    }
 *    
 *    public abstract int add(int a, int b);
 * }
 * 
 * public class constructorSubClass extends constructorAbstractMethod {
 *  
 *       public constructorSubClass(){
 *          super.constructorAbstract();
 *       }
 *       
 *       protected int add(int a, int b){
 *             //refers to "this" here
 *             return a + b;
 *       }  
 * }
 * </pre>
 */
public class RuleConstructorsAbstractMethods extends AbstractCodeReviewRule {
	//filter for type declaration of type abstract
	private static IRuleFilter TDFilters[] = { 
		new ModifierRuleFilter(ASTModifier.TYPE_ABSTRACT, true)
	};
	
	//filter for method invocation of type abstract
	private static IRuleFilter MIFilters[] = { 
		new ModifierRuleFilter(ASTModifier.TYPE_ABSTRACT, true)
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {		
		//Get all the type declarations
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		// Keeps type declarations passing modifier filter 11; the filter's meaning for that number
		// is defined in ModifierRuleFilter.
		ASTHelper.satisfy(nodes, TDFilters);
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			TypeDeclaration tDeclaration = (TypeDeclaration)iter.next();
			
			//Get all the constructors within this type
			List<ASTNode> mDNodes = resource.getTypedNodeList(tDeclaration, ASTNode.METHOD_DECLARATION);	
			//all the filter the type to get only constructors
			ASTHelper.satisfy(mDNodes, new ConstructorRuleFilter(tDeclaration, true));
			// Only declarations that the constructor filter accepts for this type are walked, so
			// ordinary methods are never scanned.
			for (Iterator<ASTNode> iter2 = mDNodes.iterator(); iter2.hasNext();) {
				MethodDeclaration mDeclaration = (MethodDeclaration)iter2.next();
								
					//get a list of all the methodInvocations within the constructor
					List<ASTNode> miNodes = resource.getTypedNodeList(mDeclaration, ASTNode.METHOD_INVOCATION);
					//filter to get the abstract methods
					ASTHelper.satisfy(miNodes, MIFilters);
					
					// Invocations remaining after MIFilters; each may still target another object
					// and is checked below.
					for (Iterator<ASTNode> iter3 = miNodes.iterator(); iter3.hasNext();) {
						MethodInvocation mInvocation = (MethodInvocation)iter3.next();
						
						//only a method invocation without an expression or on "this" calls the instance's own method
						Expression expression = ASTHelper.removeParenthesis(mInvocation.getExpression());
						// Calls with a receiver other than this, such as other.add(), are skipped;
						// parentheses are stripped first so "(this).add()" still counts as this.
						if (expression != null && expression.getNodeType() != ASTNode.THIS_EXPRESSION){
							continue;
						}
						//flagged node is the method invocation
						resource.generateResultsForASTNode(this, history.getHistoryId(), mInvocation);
					}
			}
		}		
	}
}
