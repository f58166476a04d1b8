/*
 * Stand-in for WALA's ControlFlowGraph (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.cfg;

import java.util.Collection;

import com.ibm.wala.util.graph.Graph;

public interface ControlFlowGraph<I, T> extends Graph<T> {
	I[] getInstructions();

	Collection<T> getNormalSuccessors(T block);

	T entry();

	T exit();
}
