/*
 * Stand-in for the typestate engine's SpecificationViolation (com.ibm.resmgmt.storeless is not available): only the members this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.result;

import com.ibm.wala.types.MethodReference;

/** A violation of a specification, at the source call it starts from. */
public class SpecificationViolation {
	/** Where a violation starts: a line of a method. */
	public interface Origin {
		int lineNumber();

		MethodReference context();
	}

	private final Origin origin;

	public SpecificationViolation(Origin origin) {
		this.origin = origin;
	}

	public Origin origin() {
		return origin;
	}
}
