/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.rules;

import java.util.Collection;
import java.util.List;

import com.ibm.common.components.staticanalysis.core.results.ISASource;

/**
 * The line hits of one code rule, per source file.
 */
public interface ISACodeRuleResult extends ISARuleResult {

	Collection<ISASource> getSourceFiles();

	List<ISACodeRuleLineHitInfo> getLines(ISASource source);
}
