/*
 * Stand-in for WALA's SSAInstruction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

/** An instruction of the IR, with value numbers for its def and uses. */
public abstract class SSAInstruction {
	/** @return the value number defined, or -1 */
	public int getDef() {
		return -1;
	}

	public int getNumberOfUses() {
		return 0;
	}

	public int getUse(int i) {
		throw new IllegalArgumentException();
	}
}
