/*
 * Stand-in for WALA's Iterator2Collection (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Iterator2Collection {
	public static <T> Collection<T> toCollection(Iterator<? extends T> i) {
		Collection<T> result = new ArrayList<T>();
		while (i.hasNext()) {
			result.add(i.next());
		}
		return result;
	}
}
