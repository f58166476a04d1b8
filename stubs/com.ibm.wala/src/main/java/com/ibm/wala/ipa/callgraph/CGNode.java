/*
 * Stand-in for WALA's CGNode (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

import java.util.Iterator;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ssa.IR;

/** A method (in a context) in a call graph. */
public interface CGNode {
	IMethod getMethod();

	IR getIR();

	Iterator<CallSiteReference> iterateCallSites();
}
