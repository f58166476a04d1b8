/*
 * Stand-in for WALA's InvalidClassFileException (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.shrikeCT;

public class InvalidClassFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidClassFileException(String message) {
		super(message);
	}
}
