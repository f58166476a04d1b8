/*
 * Stand-in for WALA's CancelException (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.eclipse.util;

public class CancelException extends Exception {
	private static final long serialVersionUID = 1L;

	public CancelException(String message) {
		super(message);
	}
}
