/*
 * Stand-in for WALA's ClassTargetSelector (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

/** Chooses the class of an allocation. */
public interface ClassTargetSelector {
}
