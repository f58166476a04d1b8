/*
 * Stand-in for WALA's OrdinalSetMapping (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.intset;

public interface OrdinalSetMapping<T> extends Iterable<T> {
	int getMappedIndex(Object o);

	T getMappedObject(int n);

	int getMaximumIndex();

	int getSize();
}
