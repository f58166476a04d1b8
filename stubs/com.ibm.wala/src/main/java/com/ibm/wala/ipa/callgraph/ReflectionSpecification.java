/*
 * Stand-in for WALA's ReflectionSpecification (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

/** How reflection is modelled. */
public interface ReflectionSpecification {
}
