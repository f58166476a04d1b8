package com.ibm.rsaz.analysis.codereview.cpp;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Abstract base class for rule filters.
 * 
 * Note: filters are considered inclusive or exclusive:
 * 
 * 1) Inclusive filters are filters for which we know their complete set of
 * outcomes (e.g. types: class, structure, union) for a given node tree type
 * (e.g. CompositeTypeSpecifier).
 * 
 * 2) Exclusive filters are the more common filters, where the outcome domain is
 * unbound (e.g. function body size > 50 lines).
 */
public abstract class AbstractRuleFilter implements IRuleFilter {

	/**
	 * Fixed at construction and never changed here; callers read it through isInclusive() to
	 * decide how the outcome of satisfies() is combined with other filters.
	 */
	private boolean inclusive;

	/**
	 * Creates a new filter.
	 * 
	 * @param inclusive  true for an inclusive filter, false for an exclusive one
	 */
	public AbstractRuleFilter(boolean inclusive) {
		this.inclusive = inclusive;
	}

	public boolean isInclusive() {
		return inclusive;
	}

	/**
	 * Checks whether the given node satisfies the filter criteria.
	 * 
	 * @param node  The node to check
	 * @return true if the node satisfies the filter, false otherwise.
	 */
	public abstract boolean satisfies(IASTNode node);
}
