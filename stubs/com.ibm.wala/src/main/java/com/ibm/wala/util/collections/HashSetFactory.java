/*
 * Stand-in for WALA's HashSetFactory (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

import java.util.Collection;
import java.util.HashSet;

public class HashSetFactory {
	public static <T> HashSet<T> make() {
		return new HashSet<T>();
	}

	public static <T> HashSet<T> make(int size) {
		return new HashSet<T>(size);
	}

	public static <T> HashSet<T> make(Collection<T> c) {
		return new HashSet<T>(c);
	}
}
