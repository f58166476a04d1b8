/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results;

import java.util.Collection;

/**
 * The root of a result tree: its children are the rules, and it knows the files the hits point into.
 */
public interface ISAResult extends ISATreeItem {

	Collection<ISAFile> getFiles();
}
