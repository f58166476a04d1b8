/*
 * Reports equals(Object) methods that contain no instanceof expression, or that contain an
 * instanceof whose tested type fails ASTHelper.instanceOf against the qualified name of the
 * operand's declared type. analyze walks the type declarations kept by the interface modifier
 * filter. For each one it narrows the method declarations to the equals signature and checks each
 * method separately. Each report is placed on the method's name, so one method is reported once
 * per failing instanceof.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Flags equals(Object) methods that use no instanceof test, or whose
 * instanceof test checks a type that is not an instance of the tested
 * operand's type.
 */
public class RuleComparisonInstanceOfEquals extends AbstractCodeReviewRule {

	private static final String CLASS_OBJECT = "java.lang.Object"; //$NON-NLS-1$
	private static final String METHOD_EQUALS = "equals"; //$NON-NLS-1$
	private static final String RETURN_BOOLEAN = "boolean"; //$NON-NLS-1$
	

	private static IRuleFilter[] TDFILTERS = { 
		new ModifierRuleFilter(ASTModifier.TYPE_INTERFACE,false),
	};


	/**
	 * Combines the abstract modifier flag false with the equals(Object) returning boolean
	 * signature.
	 */
	private static IRuleFilter[] MDFILTERS = {
		new ModifierRuleFilter(ASTModifier.TYPE_ABSTRACT,false),
		new MethodNameRuleFilter(METHOD_EQUALS,true),
		new ParameterCountRuleFilter(1, true),
		new ReturnTypeRuleFilter(RETURN_BOOLEAN,true),
		new ParameterTypeRuleFilter(CLASS_OBJECT,0, true),
		
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		List<ASTNode> typeList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		
				// drop types excluded by the modifier filter
		ASTHelper.satisfy(typeList, TDFILTERS);
				
		
		for (Iterator<ASTNode> it = typeList.iterator();it.hasNext();) {
			TypeDeclaration td = (TypeDeclaration) it.next();
			List<ASTNode> methodList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
			// we only target equals(Object) methods
			ASTHelper.satisfy(methodList, MDFILTERS);

			for (Iterator<ASTNode> methodIt = methodList.iterator();methodIt.hasNext();) {
				MethodDeclaration md = (MethodDeclaration) methodIt.next();
				
				// The method's single variable declarations include its parameter; an empty list
				// leaves nothing to compare, and the method is skipped.
				List<ASTNode> singleVList = resource.getTypedNodeList(md, ASTNode.SINGLE_VARIABLE_DECLARATION, false);

				if (singleVList.size() == 0){
					//no declaration to compare so just continue
					continue;
				}

				// see if we have the instance of operator
				
				List<ASTNode> instanceList = resource.getTypedNodeList(md, ASTNode.INSTANCEOF_EXPRESSION);
				// With no instanceof anywhere in the method, the argument's type is never tested,
				// so the method name is reported.
				if (instanceList.size() == 0){
					// no instanceof
					resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
				} else {
					// check each instanceof against the type of its operand
					for (Iterator<ASTNode> instanceIt = instanceList.iterator();instanceIt.hasNext();) {
						InstanceofExpression exp = (InstanceofExpression) instanceIt.next();
						// The static type of the tested operand, such as Object for the parameter
						// o in o instanceof Point. It is null when unresolvable, which skips this
						// expression.
						ITypeBinding leftTypeBinding = exp.getLeftOperand().resolveTypeBinding();
						// The tested type's binding. Only the left binding is null-checked before
						// the helper call.
						ITypeBinding rightTypeBinding = exp.getRightOperand().resolveBinding();
						if (leftTypeBinding != null){
							// does instanceof verify match equality object
							if (!ASTHelper.instanceOf(rightTypeBinding, leftTypeBinding.getQualifiedName())){
								resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());

							}
							
						}
						
					}
				}
			}
		}
	}
	
	

}
