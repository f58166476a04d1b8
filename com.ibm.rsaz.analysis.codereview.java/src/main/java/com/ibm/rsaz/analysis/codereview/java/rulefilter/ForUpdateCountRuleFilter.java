package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ForStatement;

/**
 * A rule filter which checks on the number of updates in a for loop.  For example,
 * a rule filter could be created to return for loops that have exactly one update.
 */
public class ForUpdateCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_FOR_UPDATE_COUNT = "satisfiesForUpdateCount"; //$NON-NLS-1$
	private int updateCount;
	
	/**
	 * Constructor
	 * 
	 * @param updateCount The number of expected updates
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ForUpdateCountRuleFilter(int updateCount, boolean inclusive){
		super(inclusive);
		this.updateCount = updateCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.FOR_STATEMENT){
			ForStatement fs = (ForStatement)node;
			// Each comma-separated updater counts once, so "i++, j--" gives two.
			if(fs.updaters().size() == updateCount){
				return true;
			}
			return false;
		} else {
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_FOR_UPDATE_COUNT, node.getClass().getName()}));
		}
		
		return false;
	}

}
