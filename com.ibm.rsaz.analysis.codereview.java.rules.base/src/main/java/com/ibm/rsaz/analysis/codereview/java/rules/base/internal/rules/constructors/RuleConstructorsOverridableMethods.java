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
 * Rule to find calls in a constructor to overridable methods
 * <p>
 * <strong>Examples</strong>
 * <pre>
 * public class OverridableParent {
 * 
 * 		protected final int validator=5;
 * 
 * 		public OverridableParent() {
 * 			//This will reference the child and not this type and cause an NPE
 * 			<b>addOne(</b>validator<b>)</b>;
 * 		}
 * 
 * 		protected abstract void addOne(int v);
 * }
 * 
 * public class OverridableChild extends OverridableParent {
 * 
 * 		protected int modified=4;
 * 
 * 		private void addOne(int v) {
 * 			modified=v+1;
 * 		}	
 * }
 *  
 * </pre>
 */
public class RuleConstructorsOverridableMethods extends AbstractCodeReviewRule {
	//filter for type declaration cannot be final or static
	private static IRuleFilter TDFilters[] = { 
		new ModifierRuleFilter(ASTModifier.TYPE_FINAL, false),
		new ModifierRuleFilter(ASTModifier.TYPE_INTERFACE, false)
	};

	//filter for method invocation cannot be final, static or private
	private static IRuleFilter MIFilters[] = { 
		new ModifierRuleFilter(ASTModifier.TYPE_FINAL, false),
		new ModifierRuleFilter(ASTModifier.TYPE_PRIVATE, false),
		new ModifierRuleFilter(ASTModifier.TYPE_STATIC, false)
		//TODO must add checks for Object.wait(), notify() and notifyAll()
	};
	
	/**
	 * Reports calls, inside constructors, to methods that subclasses could override, in types not
	 * excluded by the modifier filters.
	 */
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {		
		//Get all the type declarations
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		//remove type declaration that are static or final
		ASTHelper.satisfy(nodes, TDFilters);
		
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			TypeDeclaration td = (TypeDeclaration)iter.next();
			
			//Get all the methods (including constructors) within this type
			List<ASTNode> mDNodes = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);	
			//all the filter the type to get only constructors
			ASTHelper.satisfy(mDNodes, new ConstructorRuleFilter(td, true));
			
			// Every constructor of the type is checked; a type with no explicit constructor yields
			// nothing.
			for (Iterator<ASTNode> iter2 = mDNodes.iterator(); iter2.hasNext();) {
				MethodDeclaration methodDeclaration = (MethodDeclaration)iter2.next();
								
				//get a list of all the methodInvocations within the constructor
				List<ASTNode> miNodes = resource.getTypedNodeList(methodDeclaration,
																	ASTNode.METHOD_INVOCATION);
				//filter out the final, static or private methods
				ASTHelper.satisfy(miNodes, MIFilters);
					
				// Invocations surviving MIFilters; modifiers 12, 16 and 19 are each required to be
				// absent.
				for (Iterator<ASTNode> iter3 = miNodes.iterator(); iter3.hasNext();) {
					MethodInvocation mi = (MethodInvocation)iter3.next();
						
					//only a method invocation without an expression or on "this" calls the instance's own method
					Expression expression = ASTHelper.removeParenthesis(mi.getExpression());
					if (expression != null && expression.getNodeType() != ASTNode.THIS_EXPRESSION){
						// A call on any other receiver cannot dispatch to this object's override,
						// so it is not reported.
						continue;
					}
					//highlight just the method invocation
					resource.generateResultsForASTNode(this, history.getHistoryId(), mi);
				}
			}
		}		
	}
}
