package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.serialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * 
 *         Code review rule: Serialization - Serialization enabled classes
 *         should define a serialVersionUID field. The serialVersionUID field is
 *         used during deserialization to ensure compatibility between
 *         serialized and deserialized objects. Serializable classes and
 *         anonymous classes that declare no matching serialVersionUID field
 *         are reported.
 */

public class RuleSerializationSerialVersionUID extends AbstractCodeReviewRule {
	private static final String CLASS_NAME = "java.io.Serializable"; //$NON-NLS-1$
	private static final String UID_FIELD = "serialVersionUID"; //$NON-NLS-1$

	/**
	 * Only Serializable is checked here; a class that implements only Externalizable is not
	 * reported.
	 */
	private static ImplementedInterfaceRuleFilter tdFilters = new ImplementedInterfaceRuleFilter(CLASS_NAME, true);

	/**
	 * Both modifier filters must pass for a field to count as a candidate serialVersionUID.
	 */
	private static IRuleFilter[] FDFILTERS = {
	    new ModifierRuleFilter(ASTModifier.TYPE_STATIC, true),
        new ModifierRuleFilter(ASTModifier.TYPE_FINAL, true)
	};

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		 // check the classes (java.io.Serializable interface is implemented in  mainCU)
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);		
		ASTHelper.satisfy(list, tdFilters);
		for (Iterator<ASTNode> typeIterator = list.iterator(); typeIterator.hasNext();) {
			ASTNode node = typeIterator.next();
			// Type declarations are reported at their name node so the marker lands on the class
			// name.
			if (!classHasSerialVersionUIDField(resource, node)) {
				resource.generateResultsForASTNode(this, history.getHistoryId(), ((TypeDeclaration)node).getName());
			}
		}
		// check anonymous classes (java.io.Serializable interface is implemented in mainCU)
		list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ANONYMOUS_CLASS_DECLARATION);		
		ASTHelper.satisfy(list, tdFilters);
		for (Iterator<ASTNode> anonIterator = list.iterator(); anonIterator.hasNext();) {
			ASTNode node = anonIterator.next();
			if (!classHasSerialVersionUIDField(resource, node)) {
				// An anonymous class declaration that sits directly under a class instance
				// creation is reported, and the marker is placed on the instantiated type; enum
				// constant bodies have another parent and are skipped.
				ASTNode parent = ((AnonymousClassDeclaration)node).getParent();
				if (parent instanceof ClassInstanceCreation) {
					ClassInstanceCreation cic = (ClassInstanceCreation) parent;
					resource.generateResultsForASTNode(this, history.getHistoryId(), cic.getType());
				}
			}
		}		
	}
	
	private boolean classHasSerialVersionUIDField(CodeReviewResource resource, ASTNode tdNode) {
		// The false argument keeps the field search to this type, so a serialVersionUID in a
		// nested class does not count for its enclosing class.
		List<ASTNode> fdList = resource.getTypedNodeList(tdNode, ASTNode.FIELD_DECLARATION, false);		
		ASTHelper.satisfy(fdList, FDFILTERS);
		for (final Iterator<ASTNode> fieldIterator = fdList.iterator(); fieldIterator.hasNext();) {
			FieldDeclaration fd = (FieldDeclaration) fieldIterator.next();
		    // One declaration can declare several variables, so every fragment is checked by name.
		    List<?> vdfList = fd.fragments();
			for (final Iterator<?> fragmentIterator = vdfList.iterator(); fragmentIterator.hasNext();) {
				VariableDeclarationFragment vdf = (VariableDeclarationFragment) fragmentIterator.next();
				// Only the field name is compared; the declared type and the initializer value are
				// not checked.
				if (Collator.getInstance().equals(UID_FIELD, vdf.getName().getIdentifier()))
					return true;
			}			
		}
		return false;
	}
}
