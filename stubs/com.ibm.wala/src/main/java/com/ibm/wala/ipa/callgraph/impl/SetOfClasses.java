/*
 * Stand-in for WALA's SetOfClasses (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.impl;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.types.TypeReference;

/** A set of classes, as used for scope exclusions. */
public abstract class SetOfClasses {
	/** @param klassName a class name in slash form without the leading L */
	public abstract boolean contains(String klassName);

	public abstract boolean contains(TypeReference klass);

	public abstract void add(IClass klass);
}
