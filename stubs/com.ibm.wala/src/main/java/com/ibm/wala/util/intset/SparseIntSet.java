/*
 * Stand-in for WALA's SparseIntSet (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.intset;

import java.util.BitSet;

/** A set of non-negative ints. */
public class SparseIntSet implements MutableIntSet {
	private final BitSet bits = new BitSet();

	public boolean contains(int i) {
		return bits.get(i);
	}

	public int size() {
		return bits.cardinality();
	}

	public boolean isEmpty() {
		return bits.isEmpty();
	}

	public boolean add(int i) {
		boolean had = bits.get(i);
		bits.set(i);
		return !had;
	}

	public IntIterator intIterator() {
		return new IntIterator() {
			private int next = bits.nextSetBit(0);

			public boolean hasNext() {
				return next >= 0;
			}

			public int next() {
				int result = next;
				next = bits.nextSetBit(next + 1);
				return result;
			}
		};
	}

	@Override
	public String toString() {
		return bits.toString();
	}
}
