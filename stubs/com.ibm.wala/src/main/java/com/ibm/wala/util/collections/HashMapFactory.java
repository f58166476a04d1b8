/*
 * Stand-in for WALA's HashMapFactory (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

import java.util.HashMap;

public class HashMapFactory {
	public static <K, V> HashMap<K, V> make() {
		return new HashMap<K, V>();
	}

	public static <K, V> HashMap<K, V> make(int size) {
		return new HashMap<K, V>(size);
	}
}
