/*
 * Base for rule filters that keep an inclusive flag and a success flag, which starts true;
 * subclasses decide through satisfies whether an AST node matches.
 */
package com.ibm.rsaz.analysis.codereview.java;

import org.eclipse.jdt.core.dom.ASTNode;

public abstract class AbstractRuleFilter implements IRuleFilter {
	
	private boolean inclusive;
	private boolean success;
	
	public AbstractRuleFilter(boolean inclusiveValue) {
		inclusive = inclusiveValue;
		success = true;
	}
	
	public boolean isInclusive() {
		return inclusive;
	}
	
	public final boolean isSuccessful() {
		return success;
	}
	
	public final void setSuccess(boolean successValue) {
		success = successValue;
	}
	
	/**
	 * @return False means we should stop this check
	 */
	protected boolean handleNullBinding() {
		// With no binding, an exclusive filter succeeds and the check continues, while an
		// inclusive filter fails and the check stops.
		if (!isInclusive()) {
			setSuccess(true);
			return true;
		}
		setSuccess(false);
		return false;
	}
	
	public abstract boolean satisfies(ASTNode node);
}
