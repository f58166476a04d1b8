/*
 * Tests whether an if statement's else branch holds exactly statementCount statements. A braced
 * else is measured by the length of its statement list. An unbraced else counts as one statement
 * unless it is an empty statement. Non-if nodes are logged as severe and rejected.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNullStatement;
import org.eclipse.cdt.core.dom.ast.IASTStatement;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTIfStatement
 */
public class IfElseStatementCountRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_IF_ELSE_STATEMENT_COUNT = "satisfiesIfElseStatementCount"; //$NON-NLS-1$
	private int statementCount = 0;
	
	/**
	 * Constructor.
	 *
	 * @param inclusive
	 */
	public IfElseStatementCountRuleFilter(int statementCount, boolean inclusive){	
		super(inclusive) ; 
		this.statementCount = statementCount;
	}

	/**
	 * @param node
	 */
	
	public boolean satisfies(IASTNode node)
	{
		try
		{
			if( node instanceof IASTIfStatement )
			{
				IASTIfStatement ifStatement = (IASTIfStatement)node;
				IASTStatement elseBlock = ifStatement.getElseClause();
				// Example with statementCount 2: `else { a(); b(); }` returns true. With
				// statementCount 0, only an empty braced `else {}` matches, because a missing else
				// gives null and fails this test.
				if( elseBlock instanceof IASTCompoundStatement )
				{
					IASTStatement [] compoundStmts = ((IASTCompoundStatement)elseBlock).getStatements();
					if(compoundStmts.length == statementCount)
						return true;
					else
						return false;
				}else if ((statementCount == 1) && (elseBlock != null) && !(elseBlock instanceof IASTNullStatement)) {
					// Reached for `else a();` with statementCount 1; `else ;` and a missing else
					// fall through to the final false.
					return true;
				}
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_IF_ELSE_STATEMENT_COUNT, node.getClass().getName()}));
				return false;
			}
		}
		catch(NullPointerException ex)
		{
			//Do nothing, go to the end and return false
		}
		
		return false;
	}

}
