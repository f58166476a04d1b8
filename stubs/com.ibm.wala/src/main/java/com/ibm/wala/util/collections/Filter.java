/*
 * Stand-in for WALA's Filter (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

public interface Filter {
	boolean accepts(Object o);
}
