/*
 * Reports a class that declares a hashCode() returning int without an equals(Object) returning
 * boolean, or declares the equals method without the hashCode one. analyze runs named type
 * declarations through the modifier filters and passes each one along with its name as the node to
 * highlight. Anonymous class declarations skip those filters and highlight themselves. findMatch
 * checks the methods of a single declaration.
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
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Flags classes, including anonymous ones, that declare only one of
 * equals(Object) and hashCode().
 */
public class RuleComparisonEqualsHashCode extends AbstractCodeReviewRule {

	private static final String CLASS_OBJECT = "java.lang.Object"; //$NON-NLS-1$
	private static final String METHOD_HASHCODE = "hashCode"; //$NON-NLS-1$
	private static final String METHOD_EQUALS = "equals"; //$NON-NLS-1$
	private static final String RETURN_INT = "int"; //$NON-NLS-1$
	private static final String RETURN_BOOLEAN = "boolean"; //$NON-NLS-1$
	
	/**
	 * Built from the interface and abstract modifiers, each with the flag false. They apply only
	 * to named type declarations.
	 */
	private static IRuleFilter[] TDFILTERS = {
			new ModifierRuleFilter(ASTModifier.TYPE_INTERFACE,false),
			new ModifierRuleFilter(ASTModifier.TYPE_ABSTRACT, false)
	};

	/**
	 * Matches hashCode with no parameters and an int return.
	 */
	private static IRuleFilter[] MD1FILTERS = {
		new MethodNameRuleFilter(METHOD_HASHCODE,true),
		new ParameterCountRuleFilter(0, true),
		new ReturnTypeRuleFilter(RETURN_INT,true)
	};

	
	/**
	 * Matches equals with one java.lang.Object parameter and a boolean return, so an overload such
	 * as equals(Point) is not counted.
	 */
	private static IRuleFilter[] MD2FILTERS = {
		new MethodNameRuleFilter(METHOD_EQUALS,true),
		new ParameterCountRuleFilter(1, true),
		new ReturnTypeRuleFilter(RETURN_BOOLEAN,true),
		new ParameterTypeRuleFilter(CLASS_OBJECT,0, true),
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// do checks on classes
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		
		
		// drop types excluded by the modifier filters
		ASTHelper.satisfy(list, TDFILTERS);
		for (Iterator<ASTNode> it = list.iterator();it.hasNext();) {
			TypeDeclaration td = (TypeDeclaration)it.next();
			findMatch(resource, td, td.getName(), history.getHistoryId());
		}
		
		//do checks on anonymous classes
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);
		for (Iterator<ASTNode> it = list.iterator();it.hasNext();) {
			AnonymousClassDeclaration td = (AnonymousClassDeclaration)it.next();
			findMatch(resource, td, td, history.getHistoryId());
		}		
	}
	
	/**
	 * Two separate lists are built from the same declaration because satisfy prunes a list in
	 * place, so one list cannot serve both filter sets.
	 */
	private void findMatch(CodeReviewResource resource, ASTNode node, ASTNode highlightNode, String historyId){
		List<ASTNode> methodList = resource.getTypedNodeList(node, ASTNode.METHOD_DECLARATION, false);
		ASTHelper.satisfy(methodList, MD1FILTERS);

		List<ASTNode> methodList2 = resource.getTypedNodeList(node, ASTNode.METHOD_DECLARATION, false);
		ASTHelper.satisfy(methodList2, MD2FILTERS);
		
		// Reports on exclusive presence. Counts of 1 and 0, or 0 and 2, report once; counts of 1
		// and 1, or 0 and 0, do not.
		if ((methodList.size() > 0 && methodList2.size() == 0) || (methodList.size() == 0 && methodList2.size() > 0)) {
			resource.generateResultsForASTNode(this, historyId, highlightNode);
		}
	}
	
}
