/*
 * Stand-in for WALA's IClassHierarchy (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.cha;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeReference;

public interface IClassHierarchy extends Iterable<IClass> {
	IClass lookupClass(TypeReference type);

	/** @return the method a call of that reference resolves to, or null */
	IMethod resolveMethod(MethodReference method);

	IMethod resolveMethod(IClass klass, Selector selector);
}
