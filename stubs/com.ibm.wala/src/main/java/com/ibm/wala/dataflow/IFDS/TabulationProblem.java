/*
 * Stand-in for WALA's TabulationProblem (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import java.util.Collection;

import com.ibm.wala.util.intset.IntSet;

public interface TabulationProblem<T, P, F> {
	ISupergraph<T, P> getSupergraph();

	TabulationDomain<F, T> getDomain();

	IFlowFunctionMap<T> getFunctionMap();

	IntSet getReachableOnEntry();

	IMergeFunction getMergeFunction();

	Collection<PathEdge<T>> initialSeeds();
}
