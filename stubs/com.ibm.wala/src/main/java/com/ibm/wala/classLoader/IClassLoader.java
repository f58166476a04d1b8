/*
 * Stand-in for WALA's IClassLoader (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import com.ibm.wala.types.ClassLoaderReference;

public interface IClassLoader {
	ClassLoaderReference getReference();
}
