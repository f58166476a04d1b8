/*
 * Stand-in for WALA's EmptyIterator (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

import java.util.Collections;
import java.util.Iterator;

public class EmptyIterator {
	public static <T> Iterator<T> instance() {
		return Collections.emptyIterator();
	}
}
