/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportCodeRuleLineHitInfo;

/**
 * One line hit being built.
 */
public class SAImportCodeRuleLineHitInfo implements ISAImportCodeRuleLineHitInfo {

	private final String name;

	private int line;

	private int startSymbol;

	private int endSymbol;

	private int astNodeType;

	private boolean visible = true;

	public SAImportCodeRuleLineHitInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getStartSymbol() {
		return startSymbol;
	}

	public void setStartSymbol(int start) {
		this.startSymbol = start;
	}

	public int getEndSymbol() {
		return endSymbol;
	}

	public void setEndSymbol(int end) {
		this.endSymbol = end;
	}

	public int getASTNodeType() {
		return astNodeType;
	}

	public void setASTNodeType(int type) {
		this.astNodeType = type;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
