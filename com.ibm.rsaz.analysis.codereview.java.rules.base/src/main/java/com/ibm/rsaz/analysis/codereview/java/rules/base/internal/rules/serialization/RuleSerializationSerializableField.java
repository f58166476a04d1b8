/*
 * Reports field declarations in Serializable classes, named or anonymous, that pass a chain of
 * field filters. analyze narrows the compilation unit's type declarations, and then its anonymous
 * class declarations, with the single tdFilters instance. Each list is passed to findMatch, which
 * gathers each type's field declarations, narrows them with FDFILTERS and reports the whole
 * remaining list at once.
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
 *         Code review rule: Serialization - Reports fields of Serializable
 *         classes and anonymous classes that are selected by the field
 *         declaration filters.
 */

public class RuleSerializationSerializableField extends AbstractCodeReviewRule {
	private static final String CLASS_NAME = "java.io.Serializable"; //$NON-NLS-1$

	private static ImplementedInterfaceRuleFilter tdFilters = new ImplementedInterfaceRuleFilter(CLASS_NAME, true);

	/**
	 * These filters look at a field's transient and static modifiers, at whether its type
	 * implements Serializable, and at whether it is primitive or an array; all five are passed to
	 * satisfy in one call.
	 */
	private static IRuleFilter[] FDFILTERS = {
	    new ModifierRuleFilter(ASTModifier.TYPE_TRANSIENT, false),
        new ModifierRuleFilter(ASTModifier.TYPE_STATIC, false),
        // use filter to match field that implement java.io.Serializable interface
        new ImplementedInterfaceRuleFilter(CLASS_NAME, false),
        new ModifierRuleFilter(ASTModifier.TYPE_PRIMITIVE, false),
        new ModifierRuleFilter(ASTModifier.TYPE_ARRAY, false)
	};
	
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// check the classes (java.io.Serializable interface is implemented in  mainCU)
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);		
		ASTHelper.satisfy(list, tdFilters);
		findMatch(history, resource, list);
		// check anonymous classes (java.io.Serializable interface is implemented in mainCU)
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);		
		ASTHelper.satisfy(list, tdFilters);
		findMatch(history, resource, list);
	}
	
	/**
	 * Called once per pass of analyze; the list of types must already be narrowed by tdFilters,
	 * since no further type check happens here.
	 */
	private void findMatch(AnalysisHistory history, CodeReviewResource resource, List<ASTNode> list){
		for (Iterator<ASTNode> typeIterator = list.iterator(); typeIterator.hasNext();) {
			List<ASTNode> fdList = resource.getTypedNodeList(typeIterator.next(), ASTNode.FIELD_DECLARATION);		
			ASTHelper.satisfy(fdList, FDFILTERS);		
			// The marker goes on each whole FieldDeclaration, not on its fragment names.
			resource.generateResultsForASTNodes(this, history.getHistoryId(), fdList);
		}		
	}
}
