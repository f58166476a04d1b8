/*
 * Stand-in for WALA's MethodSummary (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.summaries;

import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;

/** The statements that stand for the body of a method. */
public class MethodSummary {
	protected static final SSAInstruction[] NO_STATEMENTS = new SSAInstruction[0];
	private final MethodReference method;
	private boolean isStatic;
	private int nextProgramCounter;

	public MethodSummary(MethodReference method) {
		this.method = method;
	}

	public MethodReference getMethod() {
		return method;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public SSAInstruction[] getStatements() {
		// Always empty here; WALA returns the statements added to the summary.
		return NO_STATEMENTS;
	}

	public TypeReference getReturnType() {
		return method.getReturnType();
	}

	/** @return the parameter count, the receiver of an instance method included */
	public int getNumberOfParameters() {
		return method.getNumberOfParameters() + (isStatic ? 0 : 1);
	}

	public int getNextProgramCounter() {
		return nextProgramCounter++;
	}
}
