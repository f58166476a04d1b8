/*
 * Stand-in for WALA's HeapModel (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.propagation;

import com.ibm.wala.ipa.callgraph.CGNode;

public interface HeapModel {
	PointerKey getPointerKeyForLocal(CGNode node, int valueNumber);
}
