/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.ISASource;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleResult;

/**
 * A code rule result being built.
 */
public interface ISAImportCodeRuleResult extends ISACodeRuleResult {

	void addHitLine(ISASource source, ISACodeRuleLineHitInfo info);
}
