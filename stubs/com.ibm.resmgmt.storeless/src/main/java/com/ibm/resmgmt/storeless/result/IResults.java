/*
 * Stand-in for the typestate engine's IResults (com.ibm.resmgmt.storeless is not available): only the members this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.result;

import java.util.Set;

import com.ibm.resmgmt.storeless.spec.ITemporalSpecification;

public interface IResults {
	/** @return the results with duplicate violations merged */
	IResults condense();

	Iterable<ITemporalSpecification> violated();

	Set<SpecificationViolation> violations(ITemporalSpecification spec);
}
