/*
 * Stand-in for WALA's IFlowFunction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

/** A flow function of an IFDS problem. */
public interface IFlowFunction {
}
