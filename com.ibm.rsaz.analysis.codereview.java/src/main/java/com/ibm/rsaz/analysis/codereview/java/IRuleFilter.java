/*
 * Contract for a filter that tests AST nodes, reports whether it is inclusive, and carries a
 * settable success flag.
 */
package com.ibm.rsaz.analysis.codereview.java;

import org.eclipse.jdt.core.dom.ASTNode;

public abstract interface IRuleFilter {

	boolean satisfies(ASTNode node);

	boolean isInclusive();

	boolean isSuccessful();
	
	void setSuccess(boolean successful);
	
}
