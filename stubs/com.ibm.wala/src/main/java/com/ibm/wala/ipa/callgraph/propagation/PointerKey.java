/*
 * Stand-in for WALA's PointerKey (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.propagation;

/** An abstract pointer of the pointer analysis. */
public interface PointerKey {
}
