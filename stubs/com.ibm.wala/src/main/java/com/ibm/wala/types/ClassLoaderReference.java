/*
 * Stand-in for WALA's ClassLoaderReference (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.types;

import com.ibm.wala.util.strings.Atom;

public class ClassLoaderReference {
	public static final ClassLoaderReference Primordial = new ClassLoaderReference(Atom.findOrCreateUnicodeAtom("Primordial")); //$NON-NLS-1$
	public static final ClassLoaderReference Extension = new ClassLoaderReference(Atom.findOrCreateUnicodeAtom("Extension")); //$NON-NLS-1$
	public static final ClassLoaderReference Application = new ClassLoaderReference(Atom.findOrCreateUnicodeAtom("Application")); //$NON-NLS-1$
	private final Atom name;

	public ClassLoaderReference(Atom name) {
		this.name = name;
	}

	public Atom getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ClassLoaderReference && ((ClassLoaderReference) o).name == name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name.toString();
	}
}
