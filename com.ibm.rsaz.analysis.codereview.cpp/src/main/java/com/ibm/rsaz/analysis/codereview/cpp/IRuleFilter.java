package com.ibm.rsaz.analysis.codereview.cpp;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Decides which AST nodes a rule runs on; isInclusive flips whether matching or non-matching nodes
 * are selected.
 */
public interface IRuleFilter {
	
	/**
	 * @return <code>true</code> if the {@link IAstNodeTypeRule} should be
	 * executed on nodes which satisfy {@link #satisfies(IASTNode)}; 
	 * <code>false</code> if the rule should be executed on nodes which do
	 * not satisfy {@link #satisfies(IASTNode)}.
	 */
	public boolean isInclusive();
	

	/**
	 * @param startNode
	 *            <code>IASTNode</code> the node to test against the filter
	 */
	public boolean satisfies(IASTNode startNode);
	
}
