/*
 * Stand-in for WALA's IMergeFunction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

/** Merges facts at a node. */
public interface IMergeFunction {
}
