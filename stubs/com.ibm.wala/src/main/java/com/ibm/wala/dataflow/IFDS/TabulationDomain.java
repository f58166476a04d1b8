/*
 * Stand-in for WALA's TabulationDomain (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import com.ibm.wala.util.intset.OrdinalSetMapping;

/** The facts of an IFDS problem, numbered. */
public interface TabulationDomain<F, T> extends OrdinalSetMapping<F> {
}
