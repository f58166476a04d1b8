package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;

/**
 * A rule filter which allows to filter on the number of statements contained within an if statement's then
 * block of code.  For example, a filter can be created which will only return if statements whose
 * then block has exactly one statement.
 */
public class IfThenStatementCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_IF_THEN_STATEMENT_COUNT = "satisfiesIfThenStatementCount"; //$NON-NLS-1$
	private int statementCount;
	
	/**
	 * Constructor
	 * 
	 * @param statementCount The number of statements expected in the then block
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public IfThenStatementCountRuleFilter(int statementCount, boolean inclusive){
		super(inclusive);
		this.statementCount = statementCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.IF_STATEMENT){
			IfStatement stmt = (IfStatement)node;
			// A then clause without braces counts as one statement; "{ a(); b(); }" counts as two.
			if(getStatementLength(stmt.getThenStatement()) == statementCount){
				return true;
			}
			return false;
		} else {
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_IF_THEN_STATEMENT_COUNT, node.getClass().getName()}));
		}
		
		return false;
	}
	
	/**
	 * Returns the length of the provided node as an integer
	 * 
	 * @param node The node to get the length of
	 * @return Returns the length of the provided node as an integer
	 */
	private static int getStatementLength(ASTNode node){
		if(node instanceof Block){
			Block block = (Block)node;
			return block.statements().size();
		}
		return 1;
	}

}
