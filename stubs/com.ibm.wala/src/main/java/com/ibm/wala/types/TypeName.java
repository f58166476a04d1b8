/*
 * Stand-in for WALA's TypeName (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.types;

import java.util.concurrent.ConcurrentHashMap;

import com.ibm.wala.util.strings.Atom;

/** A JVM type name such as Lp/q/C, [I or I. */
public final class TypeName {
	private static final ConcurrentHashMap<String, TypeName> NAMES = new ConcurrentHashMap<String, TypeName>();
	private final String name;

	private TypeName(String name) {
		this.name = name;
	}

	public static TypeName findOrCreate(String name) {
		return NAMES.computeIfAbsent(name, TypeName::new);
	}

	public boolean isArrayType() {
		return name.startsWith("["); //$NON-NLS-1$
	}

	public boolean isClassType() {
		return name.startsWith("L"); //$NON-NLS-1$
	}

	public int getDimensionality() {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		return i;
	}

	public TypeName getInnermostElementType() {
		return findOrCreate(name.substring(getDimensionality()));
	}

	/** @return the package in slash form, or null for the default package and non-class types */
	public Atom getPackage() {
		int slash = name.lastIndexOf('/');
		return isClassType() && slash > 0 ? Atom.findOrCreateUnicodeAtom(name.substring(1, slash)) : null;
	}

	public Atom getClassName() {
		if (!isClassType()) {
			return Atom.findOrCreateUnicodeAtom(name);
		}
		return Atom.findOrCreateUnicodeAtom(name.substring(Math.max(1, name.lastIndexOf('/') + 1)));
	}

	@Override
	public String toString() {
		return name;
	}
}
