/*
 * Reports transient field declarations in types selected by TDFILTERS. analyze narrows the named
 * type declarations, and then the anonymous class declarations of the compilation unit, with that
 * array. findMatch then fetches each remaining type's field declarations, narrows them with the
 * single fdFliters modifier filter and reports every field left.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.serialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * 
 *         Code review rule: Serialization - Transient fields are ignored during serialization and do not maintain values across serialization. 
 */

public class RuleSerializationTransientField extends AbstractCodeReviewRule {
	private static final String CLASS_NAME = "java.io.Serializable";

	/**
	 * Applied to the type and anonymous class lists in analyze; it combines transient, static and
	 * array modifier filters with the Serializable interface filter, each with false as the second
	 * argument.
	 */
	private static IRuleFilter[] TDFILTERS = {
		new ModifierRuleFilter(ASTModifier.TYPE_TRANSIENT, false),
		new ModifierRuleFilter(ASTModifier.TYPE_STATIC, false),
		new ModifierRuleFilter(ASTModifier.TYPE_ARRAY, false),
		new ImplementedInterfaceRuleFilter(CLASS_NAME, false)
	};
	
	// Rule for field declaration
	private static ModifierRuleFilter fdFliters = new ModifierRuleFilter(ASTModifier.TYPE_TRANSIENT, true);

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// check the classes (java.io.Serializable interface is implemented in  mainCU)
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);		
		ASTHelper.satisfy(list, TDFILTERS);
		findMatch(history, resource, list);
		// check anonymous classes (java.io.Serializable interface is implemented in mainCU)
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);		
		ASTHelper.satisfy(list, TDFILTERS);
		findMatch(history, resource, list);
	}
	
	/**
	 * Only the one transient modifier filter is applied here, so the field's type and its other
	 * modifiers play no part in which fields are reported.
	 */
	private void findMatch(AnalysisHistory history, CodeReviewResource resource, List<ASTNode> list){
		for (Iterator<ASTNode> typeIterator = list.iterator(); typeIterator.hasNext();) {
			List<ASTNode> fdList = resource.getTypedNodeList(typeIterator.next(), ASTNode.FIELD_DECLARATION);		
			ASTHelper.satisfy(fdList, fdFliters);		
			// Each remaining FieldDeclaration is marked as a whole.
			resource.generateResultsForASTNodes(this, history.getHistoryId(), fdList);
		}		
	}
}
