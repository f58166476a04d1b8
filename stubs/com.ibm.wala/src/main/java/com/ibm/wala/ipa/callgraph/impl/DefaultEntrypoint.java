/*
 * Stand-in for WALA's DefaultEntrypoint (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.impl;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.Entrypoint;
import com.ibm.wala.ipa.cha.IClassHierarchy;

public class DefaultEntrypoint extends Entrypoint {
	/**
	 * The hierarchy is ignored here; WALA's DefaultEntrypoint uses it to resolve parameter types.
	 */
	public DefaultEntrypoint(IMethod method, IClassHierarchy cha) {
		super(method);
	}
}
