/*
 * Stand-in for WALA's IntSet (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.intset;

public interface IntSet {
	boolean contains(int i);

	int size();

	boolean isEmpty();

	IntIterator intIterator();
}
