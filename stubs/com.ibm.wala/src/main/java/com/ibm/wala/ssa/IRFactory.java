/*
 * Stand-in for WALA's IRFactory (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

/** Makes the IR of methods. */
public interface IRFactory {
}
