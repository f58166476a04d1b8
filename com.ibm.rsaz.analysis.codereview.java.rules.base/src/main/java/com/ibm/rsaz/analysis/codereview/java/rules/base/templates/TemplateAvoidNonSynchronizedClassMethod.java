package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.EnclosingNodeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Template rule: reports invocations of the method METHOD of the class CLASS
 * that are not inside a synchronized statement.
 */
public class TemplateAvoidNonSynchronizedClassMethod extends AbstractCodeReviewRule {
	// Parameter variable names
	private static final String CLASS = "CLASS";
	private static final String METHOD = "METHOD";

	private String className;
	private String methodName;
	
	/**
	 * The class and method names are stored in fields so that findMatch can read them. This makes
	 * the instance stateful for each analysis.
	 */
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// Get the parameter values

		String fcMethodName = getParameter(METHOD).getValue();

		// Get the classname and method name from the function core parameter
		int separatorIndex = fcMethodName.lastIndexOf('.');
		// The split follows the same rule as the method-invocation template. The text after the
		// last dot is the method name, and CLASS is needed only when there is no dot.
		if (separatorIndex < 0)
			className = getParameter(CLASS).getValue();
		else
			className = fcMethodName.substring(0, separatorIndex);
		
			methodName = fcMethodName.substring(separatorIndex + 1);

		// Get the list of type declarations
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		// For each class, call the method to find issues
		Iterator<ASTNode> typeIt = list.iterator();
		while(typeIt.hasNext()) {
			findMatch(history.getHistoryId(), resource, (TypeDeclaration)typeIt.next());
		}
		
		// Find anonymous type declarations
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);
		
		// For each class, call the method to find issues
 		Iterator<ASTNode> anonIt = list.iterator();
		while(anonIt.hasNext()) {
			// Anonymous classes are searched separately because they are not TypeDeclarations.
			findMatch(history.getHistoryId(), resource, (AnonymousClassDeclaration)anonIt.next());
		}
	}// end template method
	
	/**
	 * The search is limited to invocations inside methods of parent whose modifiers do not match
	 * 18. Each found call is reported unless a synchronized statement lies between it and parent.
	 */
	private void findMatch(String historyId, CodeReviewResource resource, ASTNode parent) {
		// Get the method declarations for the type

		List<ASTNode> methodList = resource.getTypedNodeList(parent, ASTNode.METHOD_DECLARATION);

		// Keep the method declarations without the modifier flags 18
		IRuleFilter[] mdFilters = new IRuleFilter[1];
		// The false flag keeps the methods that lack these modifiers. Methods that have them are
		// removed, along with every invocation inside them.
		mdFilters[0] = new ModifierRuleFilter(18, false);
		ASTHelper.satisfy(methodList, mdFilters);
		
		// Setup the rule filters to find the method invocations
		List<IRuleFilter> miFilters = new ArrayList<IRuleFilter>(4);
		// Filter for class containing the method
		miFilters.add(new DeclaringClassRuleFilter(className, true));
		// Filter for the method name
		miFilters.add(new MethodNameRuleFilter(methodName, true));
		// Filter for no parameters
		miFilters.add(new ParameterCountRuleFilter(0, true));
		// Filter for invocations enclosed by the type
		miFilters.add(new EnclosingNodeRuleFilter(parent, true));

		// For each remaining method declaration, look for the method invocation
		Iterator<ASTNode> methodIt = methodList.iterator();
		while(methodIt.hasNext()) {
		
			MethodDeclaration md = (MethodDeclaration)methodIt.next();
			
			// Get the method invocation list
			int[] methodInvocationTypes = {ASTNode.METHOD_INVOCATION, ASTNode.SUPER_METHOD_INVOCATION};
			// A nested type's methods can lie under md as well. The enclosing-node filter and the
			// per-type passes decide which calls are counted here.
			List<ASTNode> methodInvocationList = resource.getTypedNodeList(md, methodInvocationTypes);
			ASTHelper.satisfy(methodInvocationList, miFilters);
			// Test each method invocation to see if it is enclosed within a synchronized block
			Iterator<ASTNode> invocationIt = methodInvocationList.iterator();
			while(invocationIt.hasNext())
			{
			

				Expression exp = (Expression)invocationIt.next();
				// The walk stops at parent. A synchronized statement outside the type, or around
				// the declaration itself, does not count.
				if (! isInSynchronizedStatement(exp, parent))
				{
					resource.generateResultsForASTNode(this, historyId, exp);
				}
			}
		}
	}

	private boolean isInSynchronizedStatement(Expression exp, ASTNode parent) {
		ASTNode node = exp.getParent();
		// This assumes parent is an ancestor of exp. If it were not, the walk would reach the
		// root, get a null, and throw.
		while (node != parent) {
			if (node.getNodeType() == ASTNode.SYNCHRONIZED_STATEMENT)
				return true;
			node = node.getParent();
		}
		return false;
	}
}// end class
