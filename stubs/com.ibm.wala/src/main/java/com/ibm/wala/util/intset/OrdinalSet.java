/*
 * Stand-in for WALA's OrdinalSet (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.intset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The objects a set of indexes stands for in a mapping. */
public class OrdinalSet<T> implements Iterable<T> {
	private final IntSet set;
	private final OrdinalSetMapping<T> mapping;

	public OrdinalSet(IntSet set, OrdinalSetMapping<T> mapping) {
		this.set = set;
		this.mapping = mapping;
	}

	public static <T> OrdinalSet<T> empty() {
		return new OrdinalSet<T>(null, null);
	}

	public boolean isEmpty() {
		return set == null || set.isEmpty();
	}

	public int size() {
		return set == null ? 0 : set.size();
	}

	public Iterator<T> iterator() {
		if (set == null) {
			return Collections.<T>emptyList().iterator();
		}
		List<T> result = new ArrayList<T>();
		for (IntIterator it = set.intIterator(); it.hasNext();) {
			result.add(mapping.getMappedObject(it.next()));
		}
		return result.iterator();
	}
}
