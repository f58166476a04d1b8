/*
 * Stand-in for WALA's IR (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.classLoader.CallSiteReference;

public interface IR {
	SSAAbstractInvokeInstruction[] getCalls(CallSiteReference site);

	ISSABasicBlock[] getBasicBlocksForCall(CallSiteReference site);

	ControlFlowGraph<SSAInstruction, ISSABasicBlock> getControlFlowGraph();
}
