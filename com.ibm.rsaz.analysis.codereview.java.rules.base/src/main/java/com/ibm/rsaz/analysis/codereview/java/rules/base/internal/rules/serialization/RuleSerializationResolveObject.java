/*
 * Reports readResolve and writeReplace declarations in types that pass TDFILTERS. analyze runs the
 * same pipeline twice, first over named type declarations and then over anonymous class bodies of
 * the compilation unit, and hands each narrowed list to findMatch. findMatch collects each type's
 * method declarations and narrows them with MDFILTERS: one of the two names, a java.lang.Object
 * return type, no parameters, plus a protected-modifier filter. It then marks the name of each
 * surviving method.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.serialization;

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

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * 
 *         Code review rule: Serialization - Reports the readResolve and
 *         writeReplace methods declared in classes that implement the
 *         Serializable or Externalizable interface.
 */

public class RuleSerializationResolveObject extends AbstractCodeReviewRule {
	private static final String OBJECT = "java.lang.Object";//$NON-NLS-1$
	
	private static final String[] interfaceNames = new String[] {
		"java.io.Serializable", //$NON-NLS-1$
		"java.io.Externalizable" //$NON-NLS-1$
	};
	// Methods to match
	private static final String[] methodNames = new String[] {
		"readResolve",
		"writeReplace"
	};
	// Type-decl. filters
	private static IRuleFilter[] TDFILTERS = {
		new ImplementedInterfaceRuleFilter(interfaceNames, true)
	};

	// Method declaration filters for 'readResolve' and 'writeReplace'
	private static IRuleFilter[] MDFILTERS = {
	        new MethodNameRuleFilter(methodNames, true),
	        new ReturnTypeRuleFilter(OBJECT, true),
	        new ParameterCountRuleFilter(0, true),
			new ModifierRuleFilter(ASTModifier.TYPE_PROTECTED, false)
	};

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// check classes in mainCU
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);		
		ASTHelper.satisfy(list, TDFILTERS);		
		findMatch(history, resource, list);		
		
		// check anonymous classes in mainCU
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);
		// The same filter array serves anonymous class bodies, so a serializable anonymous class
		// gets the same checks as a named one.
		ASTHelper.satisfy(list, TDFILTERS);		
		findMatch(history, resource, list);		
	}	
	
	/**
	 * Shared by both passes of analyze; list must already be narrowed, because every method in
	 * each listed type that passes MDFILTERS is reported without further checks.
	 */
	private void findMatch(AnalysisHistory history, CodeReviewResource resource, List<ASTNode> list){
		for (Iterator<ASTNode> typeIterator = list.iterator(); typeIterator.hasNext();) {
			// Methods are collected per type, so a type declaring both readResolve and
			// writeReplace yields two results.
			List<ASTNode> mdList = resource.getTypedNodeList(typeIterator.next(), ASTNode.METHOD_DECLARATION);		
			ASTHelper.satisfy(mdList, MDFILTERS);
			for (Iterator<ASTNode> methodIterator = mdList.iterator(); methodIterator.hasNext();) {
				MethodDeclaration md = (MethodDeclaration)methodIterator.next();
				// The marker is placed on the method's name node rather than on the whole
				// declaration.
				resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
			}
		}		
	}

}
