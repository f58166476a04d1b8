/*
 * Stand-in for WALA's CallSiteReference (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import com.ibm.wala.types.MethodReference;

public class CallSiteReference {
	private final int pc;
	private final MethodReference target;

	public CallSiteReference(int pc, MethodReference target) {
		this.pc = pc;
		this.target = target;
	}

	public int getProgramCounter() {
		return pc;
	}

	public MethodReference getDeclaredTarget() {
		return target;
	}
}
