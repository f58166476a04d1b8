/*
 * Stand-in for WALA's UnorderedDomain (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnorderedDomain<F, T> implements TabulationDomain<F, T> {
	private final List<F> objects = new ArrayList<F>();

	/** @return the index of the object, added if new */
	public int add(F o) {
		int i = objects.indexOf(o);
		if (i < 0) {
			objects.add(o);
			i = objects.size() - 1;
		}
		return i;
	}

	public int getMappedIndex(Object o) {
		return objects.indexOf(o);
	}

	public F getMappedObject(int n) {
		return objects.get(n);
	}

	public int getMaximumIndex() {
		return objects.size() - 1;
	}

	public int getSize() {
		return objects.size();
	}

	public Iterator<F> iterator() {
		return objects.iterator();
	}
}
