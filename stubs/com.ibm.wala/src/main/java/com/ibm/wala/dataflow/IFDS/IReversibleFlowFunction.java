/*
 * Stand-in for WALA's IReversibleFlowFunction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.intset.SparseIntSet;

public interface IReversibleFlowFunction extends IUnaryFlowFunction {
	/** @return the facts that flow to fact d2 */
	SparseIntSet getSources(int d2);
}
