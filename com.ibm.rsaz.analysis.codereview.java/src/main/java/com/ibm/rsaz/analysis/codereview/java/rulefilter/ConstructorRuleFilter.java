package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A rule filter for filtering the constructor method of a class.
 */
public class ConstructorRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_CONSTRUCTORS = "satisfiesConstructors"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * 
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ConstructorRuleFilter(boolean inclusive){
		super(inclusive);
	}
	
	/**
	 * Constructor
	 * @param td The {@link TypeDeclaration} which this filter acts against.  Any matched constructors must be inside the provided {@link TypeDeclaration}.  May be <code>null</code>, in which
	 *  case any matched constructors are eligible.
	 * @param inclusive
	 */
	public ConstructorRuleFilter(TypeDeclaration td, boolean inclusive){
		super(inclusive);
		this.td = td;
	}

	private TypeDeclaration td;
		
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.METHOD_DECLARATION){
			MethodDeclaration md = (MethodDeclaration)node;
			// When a type declaration is given, only methods declared directly in it count; a
			// constructor of a nested or anonymous class has a different parent and is rejected.
			if(td != null && !md.getParent().equals(td)){
				return false;
			}
			return md.isConstructor();
		} else {
			// Any node other than a method declaration is logged and never matches.
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISFIES_CONSTRUCTORS, node.getClass().getName()}));
		}
		
		return false;
	}
}
