/*
 * Reports clone methods in classes that implement java.lang.Cloneable, as selected by two filter
 * arrays. Type declarations of the compilation unit are narrowed by TDFILTERS. Each surviving
 * type's method declarations are then narrowed by MIFILTERS, and every method left gets a result
 * marked on its name.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.security;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleCloneMethodFinal extends AbstractCodeReviewRule {

	private final static String INTERFACE = "java.lang.Cloneable"; //$NON-NLS-1$
	private final static String IDENTIFIER = "clone"; //$NON-NLS-1$
	private final static String RETURN_TYPE = "java.lang.Object"; //$NON-NLS-1$
	
	/**
	 * Type filters: a TYPE_INTERFACE modifier test with flag false and a Cloneable interface test
	 * with flag true, applied together in one satisfy call.
	 */
	private  static  IRuleFilter[] TDFILTERS = {
		new ModifierRuleFilter(ASTModifier.TYPE_INTERFACE, false),
		new ImplementedInterfaceRuleFilter(INTERFACE, true),		
	};

	/**
	 * The zero parameter count and java.lang.Object return type tie the match to the no-argument
	 * clone() signature; the TYPE_FINAL test is the one built with flag false.
	 */
	private  static  IRuleFilter[] MIFILTERS = {
		new MethodNameRuleFilter(IDENTIFIER, true),
		new ModifierRuleFilter(ASTModifier.TYPE_FINAL, false),
		new ParameterCountRuleFilter(0, true),
		new ReturnTypeRuleFilter(RETURN_TYPE, true),
	};
	
	@SuppressWarnings("unused")
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		String history_id = history.getHistoryId();
		CompilationUnit cu = resource.getResourceCompUnit(); 
		List<ASTNode> list_td = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
		// satisfy narrows list_td in place, and the loop below relies on only the kept type
		// declarations remaining.
		ASTHelper.satisfy(list_td, TDFILTERS);
		for (ASTNode node : list_td) {
			TypeDeclaration td = (TypeDeclaration) node;
			// Methods are gathered per kept type, so only methods found under a type that passed
			// TDFILTERS are checked.
			List<ASTNode> list_method = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(list_method, MIFILTERS);
			for (ASTNode method : list_method) {
				MethodDeclaration md = (MethodDeclaration) method;
				// The result is attached to the method's name node, so the marker spans only the
				// identifier rather than the whole declaration.
				resource.generateResultsForASTNode(this, history_id, md.getName());
			}			
		}
		
	}
}
