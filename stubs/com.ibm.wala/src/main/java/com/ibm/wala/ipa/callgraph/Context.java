/*
 * Stand-in for WALA's Context (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

/** The context a method is analysed in. */
public interface Context {
}
