/*
 * Reports code that compares a Class#getName() result as a String, in two independent passes over
 * the compilation unit. The first pass takes method invocations narrowed by MIFILTERS to String
 * equals calls with a String argument. It reports the call when the receiver, or failing that the
 * first argument, is a getName() call declared on java.lang.Class. The second pass takes == infix
 * expressions whose operands both resolve to java.lang.String, and reports the expression when
 * either operand is such a getName() call. The two passes share only the constant names.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ArgumentTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Flags comparisons of the result of Class#getName(), either through
 * String#equals(String) or through the == operator.
 */
public class RuleComparisonClassNameComparison extends AbstractCodeReviewRule {

	private static final String METHOD_EQUALS = "equals"; //$NON-NLS-1$
	private static final String CLASS_STRING = "java.lang.String"; //$NON-NLS-1$
	private static final String METHOD_GETNAME = "getName"; //$NON-NLS-1$
	private static final String CLASS_CLASS = "java.lang.Class"; //$NON-NLS-1$

	/**
	 * Narrows invocations to equals declared on java.lang.String with a java.lang.String at
	 * argument position 0.
	 */
	private static IRuleFilter[] MIFILTERS = {
			new DeclaringClassRuleFilter(CLASS_STRING, true),
			new MethodNameRuleFilter(METHOD_EQUALS, true),
			new ArgumentTypeRuleFilter(CLASS_STRING, 0, true)
	};

	/**
	 * Operator.EQUALS.toString() yields "==", so only == expressions reach the second pass and !=
	 * comparisons are never examined.
	 */
	private static final IRuleFilter[] IEFILTERS = {
		new OperatorRuleFilter(InfixExpression.Operator.EQUALS.toString(), true)	
	};
	

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		// satisfy prunes the list in place, and its return value is unused; the cast below holds
		// because the list was built from METHOD_INVOCATION nodes only.
		ASTHelper.satisfy(list, MIFILTERS);
		
		for (Iterator<ASTNode> it = list.iterator();it.hasNext();) {
			MethodInvocation mi = (MethodInvocation)it.next();
			
			// Set once the receiver has produced a report, so the argument side is then skipped
			// and one call is never reported twice.
			boolean isClassGetNameEquals = false;
			
			// Parentheses are stripped so that (c.getName()).equals(s) matches like the bare call.
			// An unqualified equals(s) call has a null expression and goes straight to the
			// argument check.
			Expression exp = ASTHelper.removeParenthesis(mi.getExpression());

			if (exp != null && exp.getNodeType() == ASTNode.METHOD_INVOCATION) {
				IMethodBinding methodBinding = ((MethodInvocation) exp).resolveMethodBinding();
				if (methodBinding != null){
					//throw away anything after <
					String qualifiedName = methodBinding.getDeclaringClass().getQualifiedName();
					// A generic declaring class can carry type arguments in its qualified name, so
					// java.lang.Class<java.lang.String> is cut at '<' to java.lang.Class before
					// the comparison.
					int index = qualifiedName.indexOf('<');
					
					if (index != -1 ){
						qualifiedName = qualifiedName.substring(0, index);
					}
					
					// Both the declaring class and the method name must match, so a getName()
					// declared on another type, such as java.lang.Thread, is not reported.
					if (methodBinding != null && CLASS_CLASS.equals(qualifiedName) && METHOD_GETNAME.equals(methodBinding.getName()) ) {
							resource.generateResultsForASTNode(this, history.getHistoryId(), mi);
							isClassGetNameEquals = true;

					}
				}
			}
			// Index 0 is read without a size check. This relies on the filtered calls all having a
			// String argument at position 0.
			if (!isClassGetNameEquals) {
				// try right side.. left has already been proven to be a member of
				// the string
				Expression arg = (Expression) mi.arguments().get(0);
				
				// Only an argument that is itself a method invocation is examined; the same '<'
				// trimming and class-and-name test as on the receiver side follow.
				if (arg instanceof MethodInvocation) {
					IMethodBinding imb = ((MethodInvocation) arg).resolveMethodBinding();
					if (imb != null) {
						//throw away anything after <
						String qualifiedName = imb.getDeclaringClass().getQualifiedName();
						int index = qualifiedName.indexOf('<');
						
						if (index != -1 ){
							qualifiedName = qualifiedName.substring(0, index);
						}
						if (imb != null && CLASS_CLASS.equals(qualifiedName) && METHOD_GETNAME.equals(imb.getName()) ) {
							resource.generateResultsForASTNode(this, history.getHistoryId(), mi);
						}
					
					}
				}
			}
			
			
		}

		// This pass reports the whole infix expression rather than a method invocation.
		List<ASTNode> listOfIe = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION);
		ASTHelper.satisfy(listOfIe, IEFILTERS);
		for (Iterator<ASTNode> ieIt = listOfIe
				.iterator(); ieIt.hasNext();) {
			InfixExpression ie = (InfixExpression) ieIt
					.next();
			// Skip if either operand is missing

			Expression leftHandSide = ASTHelper.removeParenthesis(ie
					.getLeftOperand());
			Expression rightHandSide = ASTHelper
					.removeParenthesis(ie.getRightOperand());

			// A null operand after stripping parentheses skips the expression.
			if (leftHandSide == null || rightHandSide == null) {
				continue;
			}

			ITypeBinding leftBinding = leftHandSide.resolveTypeBinding();
			ITypeBinding rightBinding = rightHandSide.resolveTypeBinding();

			// resolveTypeBinding returns null when the type cannot be resolved, and such
			// expressions are skipped.
			if (leftBinding == null || rightBinding == null) {
				continue;
			}

			// Both sides must be String. In c.getName() == null the right side has the null type,
			// whose qualified name is not java.lang.String, so the expression is skipped.
			if (!CLASS_STRING.equals(leftBinding.getQualifiedName())
					|| !CLASS_STRING.equals(rightBinding
							.getQualifiedName())) {
				continue;
			}

			// String == String is a reference equality compare.

			boolean leftHandQualifies = false;
			if (leftHandSide instanceof MethodInvocation) {
				SimpleName sn = ((MethodInvocation) leftHandSide)
						.getName();
				// The method name is read from the syntax node's identifier, not from the binding
				// as in the equals pass.
				IMethodBinding imb = ((MethodInvocation) leftHandSide)
						.resolveMethodBinding();
				// Like the equals pass, this compares the declaring class name without type
				// arguments, by way of its erasure.
				if (imb != null
						&& METHOD_GETNAME.equals(sn
								.getIdentifier())
						&& CLASS_CLASS.equals(imb
								.getDeclaringClass().getErasure()
								.getQualifiedName())) {
					leftHandQualifies = true;
				}
			}

			boolean rightHandQualifies = false;
			if (rightHandSide instanceof MethodInvocation) {
				SimpleName sn = ((MethodInvocation) rightHandSide)
						.getName();
				IMethodBinding imb = ((MethodInvocation) rightHandSide)
						.resolveMethodBinding();
				if (imb != null
						&& METHOD_GETNAME.equals(sn
								.getIdentifier())
						&& CLASS_CLASS.equals(imb
								.getDeclaringClass().getErasure()
								.getQualifiedName())) {
					rightHandQualifies = true;
				}
			}

			// One report per expression even when both sides qualify, as in a.getName() ==
			// b.getName().
			if (leftHandQualifies || rightHandQualifies) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), ie);
			}

		}
	}

}
