/*
 * Stand-in for WALA's SSAAbstractInvokeInstruction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.types.MethodReference;

public abstract class SSAAbstractInvokeInstruction extends SSAInstruction {
	public abstract CallSiteReference getCallSite();

	/** @return the value number of the receiver */
	public int getReceiver() {
		return getUse(0);
	}

	public MethodReference getDeclaredTarget() {
		return getCallSite().getDeclaredTarget();
	}
}
