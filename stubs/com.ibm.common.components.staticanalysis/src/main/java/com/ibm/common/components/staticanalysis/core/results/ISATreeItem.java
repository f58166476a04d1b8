/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results;

import java.util.List;

/**
 * A node of a result tree: a result holds rules, a rule holds rule results.
 */
public interface ISATreeItem {

	String getName();

	ISATreeItem getParent();

	void setParent(ISATreeItem parent);

	List<ISATreeItem> getChildren();

	/** Adds the child and makes this item its parent. */
	void addChild(ISATreeItem child);
}
