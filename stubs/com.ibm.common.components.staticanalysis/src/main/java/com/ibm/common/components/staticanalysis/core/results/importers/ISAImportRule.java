/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.rules.ISARule;

/**
 * A rule of a result tree being built.
 */
public interface ISAImportRule extends ISARule {
}
