/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.rules;

import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;

/**
 * The results of one rule.
 */
public interface ISARuleResult extends ISATreeItem {

	/** @return the rule this result is a child of, or null */
	ISARule getRule();
}
