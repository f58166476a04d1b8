/*
 * Stand-in for the typestate engine's ITemporalSpecification (com.ibm.resmgmt.storeless is not available): only the members this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.spec;

/** "sink must (never) follow source", on the receiver or on the result of the source call. */
public interface ITemporalSpecification {
	enum Kind {
		MUST_ALWAYS_FOLLOW, MUST_NEVER_FOLLOW
	}

	IMethodFilter source();

	IMethodFilter sink();

	Kind kind();

	boolean useReceiver();
}
