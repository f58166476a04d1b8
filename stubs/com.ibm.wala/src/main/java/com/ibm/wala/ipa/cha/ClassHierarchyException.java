/*
 * Stand-in for WALA's ClassHierarchyException (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.cha;

public class ClassHierarchyException extends Exception {
	private static final long serialVersionUID = 1L;

	public ClassHierarchyException(String message) {
		super(message);
	}
}
