/*
 * Stand-in for WALA's Atom (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.strings;

import java.util.concurrent.ConcurrentHashMap;

public final class Atom {
	private static final ConcurrentHashMap<String, Atom> ATOMS = new ConcurrentHashMap<String, Atom>();
	private final String value;

	private Atom(String value) {
		this.value = value;
	}

	public static Atom findOrCreateUnicodeAtom(String s) {
		return ATOMS.computeIfAbsent(s, Atom::new);
	}

	public int length() {
		return value.length();
	}

	@Override
	public String toString() {
		return value;
	}
}
