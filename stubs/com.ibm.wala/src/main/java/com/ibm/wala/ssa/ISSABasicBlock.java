/*
 * Stand-in for WALA's ISSABasicBlock (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

public interface ISSABasicBlock {
	int getNumber();

	int getFirstInstructionIndex();

	int getLastInstructionIndex();

	boolean isEntryBlock();

	boolean isExitBlock();
}
