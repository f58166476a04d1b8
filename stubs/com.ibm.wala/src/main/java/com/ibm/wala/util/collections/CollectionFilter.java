/*
 * Stand-in for WALA's CollectionFilter (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.collections;

import java.util.Collection;

public class CollectionFilter implements Filter {
	private final Collection<?> members;

	public CollectionFilter(Collection<?> members) {
		this.members = members;
	}

	public boolean accepts(Object o) {
		return members.contains(o);
	}
}
