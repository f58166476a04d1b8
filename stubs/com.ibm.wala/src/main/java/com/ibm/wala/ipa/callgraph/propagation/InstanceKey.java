/*
 * Stand-in for WALA's InstanceKey (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.propagation;

/** An abstract object of the pointer analysis. */
public interface InstanceKey {
}
