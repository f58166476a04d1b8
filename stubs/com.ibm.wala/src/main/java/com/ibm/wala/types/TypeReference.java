/*
 * Stand-in for WALA's TypeReference (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.types;

/** A type named in a class loader; equal when loader and name are equal. */
public final class TypeReference {
	public static final TypeReference Void = findOrCreate(ClassLoaderReference.Primordial, "V"); //$NON-NLS-1$
	public static final TypeReference JavaLangObject = findOrCreate(ClassLoaderReference.Primordial, "Ljava/lang/Object"); //$NON-NLS-1$
	private final ClassLoaderReference loader;
	private final TypeName name;

	private TypeReference(ClassLoaderReference loader, TypeName name) {
		this.loader = loader;
		this.name = name;
	}

	/**
	 * New on each call; WALA returns one shared instance per loader and name.
	 */
	public static TypeReference findOrCreate(ClassLoaderReference loader, String name) {
		return new TypeReference(loader, TypeName.findOrCreate(name));
	}

	public TypeName getName() {
		return name;
	}

	public ClassLoaderReference getClassLoader() {
		return loader;
	}

	public boolean isPrimitiveType() {
		return !name.isArrayType() && !name.isClassType();
	}

	public boolean isArrayType() {
		return name.isArrayType();
	}

	public int getDimensionality() {
		return name.getDimensionality();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypeReference && ((TypeReference) o).name == name && ((TypeReference) o).loader.equals(loader);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return "<" + loader + "," + name + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
