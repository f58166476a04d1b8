/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.rules;

/**
 * One hit of a code rule on a line.
 */
public interface ISACodeRuleLineHitInfo {

	String getName();

	int getLine();

	int getStartSymbol();

	int getEndSymbol();

	int getASTNodeType();

	boolean isVisible();
}
