package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IfStatement;

/**
 * A rule filter which filters if statements on the existence of an else block, that is, on
 * {@link IfStatement#getElseStatement()} not being <code>null</code>.
 */
public class IfElseStatementRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_IF_ELSE_STATEMENT = "satisfiesIfElseStatement"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * 
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public IfElseStatementRuleFilter(boolean inclusive){
		super(inclusive);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.IF_STATEMENT){
			IfStatement stmt = (IfStatement)node;
			if(stmt.getElseStatement() != null){
				return true;
			}
			return false;
		} else {
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_IF_ELSE_STATEMENT, node.getClass().getName()}));
		}
		
		return false;
	}

}
