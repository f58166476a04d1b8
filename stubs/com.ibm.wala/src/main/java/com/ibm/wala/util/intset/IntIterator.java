/*
 * Stand-in for WALA's IntIterator (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.intset;

public interface IntIterator {
	boolean hasNext();

	int next();
}
