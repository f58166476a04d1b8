/*
 * Stand-in for WALA's Graph (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.graph;

import java.util.Iterator;

public interface Graph<T> extends Iterable<T> {
	Iterator<T> getSuccNodes(T node);

	Iterator<T> getPredNodes(T node);

	boolean containsNode(T node);
}
