/*
 * Stand-in for WALA's BackwardsSupergraph (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import java.util.Iterator;

/** A supergraph with its edges reversed: entries and exits swap. */
public class BackwardsSupergraph<T, P> implements ISupergraph<T, P> {
	private final ISupergraph<T, P> delegate;

	private BackwardsSupergraph(ISupergraph<T, P> delegate) {
		this.delegate = delegate;
	}

	public static <T, P> BackwardsSupergraph<T, P> make(ISupergraph<T, P> forward) {
		return new BackwardsSupergraph<T, P>(forward);
	}

	public Iterator<T> iterator() {
		return delegate.iterator();
	}

	public Iterator<T> getSuccNodes(T node) {
		return delegate.getPredNodes(node);
	}

	public Iterator<T> getPredNodes(T node) {
		return delegate.getSuccNodes(node);
	}

	public boolean containsNode(T node) {
		return delegate.containsNode(node);
	}

	public P getProcOf(T node) {
		return delegate.getProcOf(node);
	}

	public T[] getEntriesForProcedure(P procedure) {
		return delegate.getExitsForProcedure(procedure);
	}

	public T[] getExitsForProcedure(P procedure) {
		return delegate.getEntriesForProcedure(procedure);
	}
}
