/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;

/**
 * A rule of a result tree being built; the name is the rule id.
 */
public class SAImportRule extends SATreeItem implements ISAImportRule {

	private final String label;

	public SAImportRule(String name, String label) {
		super(name);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
