/*
 * Stand-in for WALA's WalaException (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.warnings;

// Unchecked: the deep analysis's AbstractInvokeAfter catches it around calls that do not declare it.
public class WalaException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WalaException(String message) {
		super(message);
	}
}
