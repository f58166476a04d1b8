/*
 * Stand-in for WALA's MemberReference (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.types;

import com.ibm.wala.util.strings.Atom;

public abstract class MemberReference {
	private final TypeReference declaringClass;
	private final Atom name;

	protected MemberReference(TypeReference declaringClass, Atom name) {
		this.declaringClass = declaringClass;
		this.name = name;
	}

	public TypeReference getDeclaringClass() {
		return declaringClass;
	}

	public Atom getName() {
		return name;
	}

	/** @return the signature, e.g. p.C.m(I)V */
	public abstract String getSignature();
}
