package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * A rule filter which allows to filter on the number of statements contained within an if statement's else
 * block of code.  For example, a filter can be created which will only return if statements whose
 * else block has exactly one statement.
 */
public class IfElseStatementCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_IF_ELSE_STATEMENT_COUNT = "satisfiesIfElseStatementCount"; //$NON-NLS-1$
	private int statementCount;
	
	/**
	 * Constructor
	 * 
	 * @param statementCount The number of statements expected in the else block
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public IfElseStatementCountRuleFilter(int statementCount, boolean inclusive){
		super(inclusive);
		this.statementCount = statementCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.IF_STATEMENT){
			IfStatement stmt = (IfStatement)node;
			// A missing else gives a length of 1, so a statementCount of 1 also matches if
			// statements with no else at all.
			if(getStatementLength(stmt.getElseStatement()) == statementCount){
				return true;
			}
			return false;
		} else {
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_IF_ELSE_STATEMENT_COUNT, node.getClass().getName()}));
		}
		
		return false;
	}
	
	/**
	 * Returns the length of the provided statement as an integer
	 * 
	 * @param stmt The statement to get the length of
	 * @return Returns the length of the provided statement as an integer
	 */
	private static int getStatementLength(Statement stmt){
		// A block counts its direct statements, so an empty "{}" is 0 and nested blocks count as
		// one each.
		if(stmt instanceof Block){
			Block block = (Block)stmt;
			return block.statements().size();
		}
		// Any non-block statement, and also null, counts as a single statement.
		return 1;
	}

}
