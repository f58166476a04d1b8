/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.exceptions;

public class SAImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAImportException(String message) {
		super(message);
	}

	public SAImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
