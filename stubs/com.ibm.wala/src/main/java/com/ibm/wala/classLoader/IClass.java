/*
 * Stand-in for WALA's IClass (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import java.util.Collection;

import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;

public interface IClass {
	IClassLoader getClassLoader();

	boolean isInterface();

	TypeName getName();

	TypeReference getReference();

	Collection<IMethod> getDeclaredMethods();

	/** @return the method of that selector declared here or inherited, or null */
	IMethod getMethod(Selector selector);

	/** @return the superclass, or null for java.lang.Object and unresolved ones */
	IClass getSuperclass();

	Collection<IClass> getAllImplementedInterfaces();

	IClassHierarchy getClassHierarchy();
}
