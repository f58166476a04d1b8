package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Returns true if the specified code object's superclass name matches the specified type.
 * For example, if the code object class is declared as follows:  public class Test extends Object
 * and the superclass name is "java.lang.Object", the SuperClassRuleFilter will return true.
 *
 */
public class SuperClassRuleFilter extends AbstractRuleFilter {
	/**
	 * Name of this check as written to the log for unsupported nodes.
	 */
	private static final String SATISFIES_SUPER_CLASS = "satisfiesSuperClass"; //$NON-NLS-1$
	private String superclassName;
	
	/**
	 * Constructor that assigns the specified superclass name to the
	 * instance variable.
	 * @param superclass superclass name
	 * @param inclusive true if the conditions should be inclusive
	 */
	public SuperClassRuleFilter(String superclass, boolean inclusive) {
		super(inclusive);
		this.superclassName = superclass;
	}

	/**
	 * Determines whether the specified statement or expression satisfies this rule.
	 * @param node ASTNode object
	 * @return true if the rule is satisfied; otherwise returns false
	 */
	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);
			
		// Determine whether the ASTNode is of an expected type; if not,
		// write a severe message to the trace log and return false.
		if (node.getNodeType() == ASTNode.TYPE_DECLARATION) {
			// Null when the class has no extends clause; implicit java.lang.Object is not
			// reported, so such classes fall through to false.
			Type superclassType = ((TypeDeclaration)node).getSuperclassType();
	    
			if (superclassType != null) {
				ITypeBinding typeBinding = superclassType.resolveBinding();
		     
				// An unresolved superclass is treated differently from a missing one, which
				// returns false.
				if(typeBinding == null)
					return handleNullBinding();
				else 
					return Collator.getInstance().equals(typeBinding.getQualifiedName(), superclassName);
			}
		}
		else
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_SUPER_CLASS, node.getClass().getName()}));		
		
		// Reached both for unsupported nodes and for types without an explicit superclass.
		return false;
	}
}
