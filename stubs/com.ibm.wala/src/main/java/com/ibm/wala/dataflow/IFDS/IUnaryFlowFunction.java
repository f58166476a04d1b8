/*
 * Stand-in for WALA's IUnaryFlowFunction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.intset.SparseIntSet;

public interface IUnaryFlowFunction extends IFlowFunction {
	/** @return the facts that flow from fact d1 */
	SparseIntSet getTargets(int d1);
}
