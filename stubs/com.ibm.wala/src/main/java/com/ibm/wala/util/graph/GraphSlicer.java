/*
 * Stand-in for WALA's GraphSlicer (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.graph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.ibm.wala.util.collections.Filter;
import com.ibm.wala.util.warnings.WalaException;

public class GraphSlicer {
	/** @return the nodes from which a node accepted by the filter can be reached */
	public static <T> Set<T> slice(Graph<T> g, Filter f) throws WalaException {
		Set<T> result = new HashSet<T>();
		Deque<T> work = new ArrayDeque<T>();
		for (T n : g) {
			if (f.accepts(n) && result.add(n)) {
				work.add(n);
			}
		}
		while (!work.isEmpty()) {
			for (Iterator<T> it = g.getPredNodes(work.pop()); it.hasNext();) {
				T p = it.next();
				if (result.add(p)) {
					work.add(p);
				}
			}
		}
		return result;
	}
}
