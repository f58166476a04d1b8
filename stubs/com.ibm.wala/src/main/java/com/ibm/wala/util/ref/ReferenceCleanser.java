/*
 * Stand-in for WALA's ReferenceCleanser (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.ref;

public class ReferenceCleanser {
	public static void clearSoftCaches() {
		// no caches are kept by this stand-in
	}
}
