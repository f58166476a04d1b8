/*
 * Stand-in for WALA's IdentityFlowFunction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.intset.SparseIntSet;

public class IdentityFlowFunction implements IReversibleFlowFunction {
	private static final IdentityFlowFunction INSTANCE = new IdentityFlowFunction();

	public static IdentityFlowFunction identity() {
		return INSTANCE;
	}

	public SparseIntSet getTargets(int d1) {
		SparseIntSet s = new SparseIntSet();
		s.add(d1);
		return s;
	}

	public SparseIntSet getSources(int d2) {
		return getTargets(d2);
	}
}
