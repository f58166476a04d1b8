/*
 * Stand-in for WALA's TabulationResult (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.intset.IntSet;

public interface TabulationResult<T, P, F> {
	/** @return the facts that hold at the node */
	IntSet getResult(T node);
}
