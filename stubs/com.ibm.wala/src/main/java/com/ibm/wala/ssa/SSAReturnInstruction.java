/*
 * Stand-in for WALA's SSAReturnInstruction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

public class SSAReturnInstruction extends SSAInstruction {
	private final int result;
	private final boolean isPrimitive;

	public SSAReturnInstruction(int result, boolean isPrimitive) {
		this.result = result;
		this.isPrimitive = isPrimitive;
	}

	public int getResult() {
		return result;
	}

	public boolean returnsPrimitiveType() {
		return isPrimitive;
	}

	@Override
	public int getNumberOfUses() {
		// Always 1 here; WALA gives 0 for result -1.
		return 1;
	}

	@Override
	public int getUse(int i) {
		return result;
	}
}
