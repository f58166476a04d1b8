/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleLineHitInfo;

/**
 * A line hit being built.
 */
public interface ISAImportCodeRuleLineHitInfo extends ISACodeRuleLineHitInfo {

	void setLine(int line);

	void setStartSymbol(int start);

	void setEndSymbol(int end);

	void setASTNodeType(int type);

	void setVisible(boolean visible);
}
