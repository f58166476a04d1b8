package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ForStatement;

/**
 * A rule filter that filters on the number of initializers in a for loop
 */
public class ForInitializerCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_FOR_INITIALIZER_COUNT = "satisfiesForInitializerCount"; //$NON-NLS-1$
	private int initializerCount;
	
	/**
	 * Constructor
	 * 
	 * @param initializerCount The number of expected initializers
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ForInitializerCountRuleFilter(int initializerCount, boolean inclusive){
		super(inclusive);
		this.initializerCount = initializerCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.FOR_STATEMENT){
			ForStatement fs = (ForStatement)node;
			// Each comma-separated initializer counts once, so "for(i = 0, j = 0; ...)" has two;
			// an empty initializer section has zero.
			if(fs.initializers().size() == initializerCount){
				return true;
			}
			return false;
		} else {
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_FOR_INITIALIZER_COUNT, node.getClass().getName()}));
		}
		
		return false;
	}

}
