/*
 * Stand-in for WALA's Warnings (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.warnings;

public class Warnings {
	public static void clear() {
		// no warnings are kept by this stand-in
	}
}
