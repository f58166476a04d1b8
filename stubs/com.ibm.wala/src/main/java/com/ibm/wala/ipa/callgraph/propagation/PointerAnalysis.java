/*
 * Stand-in for WALA's PointerAnalysis (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.propagation;

import com.ibm.wala.util.intset.OrdinalSet;

public interface PointerAnalysis {
	HeapModel getHeapModel();

	OrdinalSet<InstanceKey> getPointsToSet(PointerKey key);
}
