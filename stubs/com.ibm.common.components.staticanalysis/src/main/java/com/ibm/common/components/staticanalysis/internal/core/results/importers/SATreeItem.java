/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import java.util.ArrayList;
import java.util.List;

import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;

/**
 * A named node with children.
 */
public class SATreeItem implements ISATreeItem {

	private final String name;

	private ISATreeItem parent;

	private final List<ISATreeItem> children = new ArrayList<ISATreeItem>();

	public SATreeItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ISATreeItem getParent() {
		return parent;
	}

	public void setParent(ISATreeItem parent) {
		this.parent = parent;
	}

	public List<ISATreeItem> getChildren() {
		return children;
	}

	public void addChild(ISATreeItem child) {
		children.add(child);
		child.setParent(this);
	}
}
