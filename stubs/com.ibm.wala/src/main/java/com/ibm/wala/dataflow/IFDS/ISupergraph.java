/*
 * Stand-in for WALA's ISupergraph (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.graph.Graph;

/** An interprocedural graph of T nodes in P procedures. */
public interface ISupergraph<T, P> extends Graph<T> {
	P getProcOf(T node);

	T[] getEntriesForProcedure(P procedure);

	T[] getExitsForProcedure(P procedure);
}
