/*
 * Stand-in for WALA's PathEdge (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

/** A path edge (entry node, fact) to (target node, fact). */
public final class PathEdge<T> {
	private final T entry;
	private final int d1;
	private final T target;
	private final int d2;

	private PathEdge(T entry, int d1, T target, int d2) {
		this.entry = entry;
		this.d1 = d1;
		this.target = target;
		this.d2 = d2;
	}

	public static <T> PathEdge<T> createPathEdge(T entry, int d1, T target, int d2) {
		return new PathEdge<T>(entry, d1, target, d2);
	}

	public T getEntry() {
		return entry;
	}

	public int getD1() {
		return d1;
	}

	public T getTarget() {
		return target;
	}

	public int getD2() {
		return d2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PathEdge)) {
			return false;
		}
		PathEdge<?> e = (PathEdge<?>) o;
		return e.entry.equals(entry) && e.target.equals(target) && e.d1 == d1 && e.d2 == d2;
	}

	@Override
	public int hashCode() {
		return entry.hashCode() * 31 + target.hashCode() + d1 * 7 + d2;
	}
}
