/*
 * Reports equals(Object) calls whose receiver is a non-final name or a call or access expression
 * while the argument is a string literal or a name bound to something final. The report is placed
 * on the argument. analyze narrows the invocations to the equals signature, strips parentheses
 * from the receiver and skips calls that have none. testLeftExpression and testRightExpression
 * both get their bindings through findBinding.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;

/**
 * Flags equals() calls whose argument is a string literal or a final variable
 * while the receiver is not, suggesting the constant be placed on the left side.
 */
public class RuleComparisonPlaceConstants extends AbstractCodeReviewRule {

	private static final String CLASS_OBJECT = "java.lang.Object"; //$NON-NLS-1$
	private static final String METHOD_EQUALS = "equals"; //$NON-NLS-1$
	private static final String RETURN_BOOLEAN = "boolean"; //$NON-NLS-1$
	
	private static IRuleFilter[] MIFILTERS = {
		new MethodNameRuleFilter(METHOD_EQUALS,true),
		new ParameterCountRuleFilter(1, true),
		new ReturnTypeRuleFilter(RETURN_BOOLEAN,true),
		new ParameterTypeRuleFilter(CLASS_OBJECT,0, true),
	};

	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(list, MIFILTERS);
		
		for (Iterator<ASTNode> it = list.iterator();it.hasNext();) {
			MethodInvocation mi = (MethodInvocation)it.next();
			
			Expression expLeft = ASTHelper.removeParenthesis(mi.getExpression());
			
			// if the expression on the left hand side is not a constant
			if (expLeft != null) {
				// For name.equals("abc") with a non-final local name, the binding lacks final, so
				// the receiver test passes and "abc" is reported. For "abc".equals(name) the
				// receiver is a literal with no binding and a non-matching kind, so nothing is
				// reported.
				if (testLeftExpression(expLeft) || expLeft.getNodeType() == ASTNode.METHOD_INVOCATION ){
					// is right hand side a string literal or final
					Expression expRight = (Expression)mi.arguments().get(0);
					// Index 0 exists because the parameter count filter requires exactly one
					// argument.
					if (expRight.getNodeType() == ASTNode.STRING_LITERAL || testRightExpression(expRight)){
						// bad call to equals.
						resource.generateResultsForASTNode(this, history.getHistoryId(), expRight);
					}
				}
			}
			
		}
	}

	/**
	 * A Name whose binding lacks final returns true at once. Otherwise the result depends only on
	 * the node kind, so a final simple name or a literal gives false.
	 */
	private boolean testLeftExpression(Expression exp){
		IBinding binding = findBinding(exp);

		if (binding != null ){
			if (!Modifier.isFinal (binding.getModifiers())){
				return true;
			}
		}
		
		// Access and call kinds count even when the field is final. For this.LIMIT the node is a
		// FieldAccess rather than a Name, so findBinding returns null and this branch returns
		// true.
		if (exp.getNodeType() == ASTNode.METHOD_INVOCATION || exp.getNodeType() == ASTNode.SUPER_METHOD_INVOCATION  || exp.getNodeType() == ASTNode.ARRAY_ACCESS || exp.getNodeType() == ASTNode.SUPER_FIELD_ACCESS || exp.getNodeType() == ASTNode.FIELD_ACCESS){
			return true;
		} 

		return false;
	}
	
	/**
	 * True only for a Name bound to something final, which covers a qualified constant such as
	 * Constants.NAME but not a method call or a FieldAccess.
	 */
	private boolean testRightExpression(Expression exp){
		IBinding binding = findBinding(exp);
		if (binding != null){
			if (Modifier.isFinal(binding.getModifiers())){
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Only Name nodes, simple or qualified, yield a binding; every other expression, literals
	 * included, gives null.
	 */
	private IBinding findBinding(Expression exp){
		IBinding binding = null;
		if (exp instanceof Name) {
			binding = ((Name)exp).resolveBinding();
		}
		
		return binding;
	}
}
