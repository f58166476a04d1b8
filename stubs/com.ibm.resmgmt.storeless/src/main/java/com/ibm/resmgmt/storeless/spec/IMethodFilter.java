/*
 * Stand-in for the typestate engine's IMethodFilter (com.ibm.resmgmt.storeless is not available): only the members this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.spec;

import java.util.Set;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.types.MethodReference;

public interface IMethodFilter {
	boolean accepts(IMethod m);

	Set<MethodReference> accepted();
}
