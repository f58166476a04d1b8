/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.rules;

import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;

/**
 * A rule of a result tree; its name is the id of the analysis rule.
 */
public interface ISARule extends ISATreeItem {

	String getLabel();
}
