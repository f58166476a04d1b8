/*
 * Stand-in for WALA's Selector (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.types;

/** Method name and descriptor, e.g. close()V. */
public final class Selector {
	private final String name;
	private final String descriptor;

	public Selector(String name, String descriptor) {
		this.name = name;
		this.descriptor = descriptor;
	}

	public String getName() {
		return name;
	}

	public String getDescriptor() {
		return descriptor;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Selector && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return name + descriptor;
	}
}
