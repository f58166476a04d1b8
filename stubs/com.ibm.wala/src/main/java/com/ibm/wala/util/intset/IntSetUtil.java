/*
 * Stand-in for WALA's IntSetUtil (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.intset;

public class IntSetUtil {
	public static MutableIntSet make() {
		return new SparseIntSet();
	}
}
