/*
 * Stand-in for WALA's Module (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

/** A source of class files in an analysis scope. */
public interface Module {
}
