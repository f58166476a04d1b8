/*
 * Stand-in for WALA's MethodTargetSelector (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

/** Chooses the callee of a call site. */
public interface MethodTargetSelector {
}
