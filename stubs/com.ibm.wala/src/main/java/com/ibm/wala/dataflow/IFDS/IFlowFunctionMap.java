/*
 * Stand-in for WALA's IFlowFunctionMap (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

public interface IFlowFunctionMap<T> {
	IUnaryFlowFunction getNormalFlowFunction(T src, T dest);

	IUnaryFlowFunction getCallFlowFunction(T src, T dest);

	IUnaryFlowFunction getCallFlowFunction(T src, T dest, T ret);

	IFlowFunction getReturnFlowFunction(T call, T src, T dest);

	IUnaryFlowFunction getCallToReturnFlowFunction(T src, T dest);

	IUnaryFlowFunction getCallNoneToReturnFlowFunction(T src, T dest);
}
