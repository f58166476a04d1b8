/*
 * Stand-in for WALA's MapUtil (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapUtil {
	public static <K, T> Set<T> findOrCreateSet(Map<K, Set<T>> map, K key) {
		Set<T> result = map.get(key);
		if (result == null) {
			result = new HashSet<T>();
			map.put(key, result);
		}
		return result;
	}
}
