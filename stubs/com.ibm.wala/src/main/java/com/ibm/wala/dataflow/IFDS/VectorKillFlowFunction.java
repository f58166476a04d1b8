/*
 * Stand-in for WALA's VectorKillFlowFunction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.intset.IntSet;
import com.ibm.wala.util.intset.SparseIntSet;

/** Kills the given facts and passes the others on. */
public class VectorKillFlowFunction implements IReversibleFlowFunction {
	private final IntSet kill;

	private VectorKillFlowFunction(IntSet kill) {
		this.kill = kill;
	}

	public static VectorKillFlowFunction make(IntSet kill) {
		return new VectorKillFlowFunction(kill);
	}

	public SparseIntSet getTargets(int d1) {
		SparseIntSet s = new SparseIntSet();
		if (!kill.contains(d1)) {
			s.add(d1);
		}
		return s;
	}

	public SparseIntSet getSources(int d2) {
		return getTargets(d2);
	}
}
