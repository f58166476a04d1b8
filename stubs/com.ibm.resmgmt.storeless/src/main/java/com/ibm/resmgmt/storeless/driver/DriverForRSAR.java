/*
 * Stand-in for the typestate engine's DriverForRSAR (com.ibm.resmgmt.storeless is not available): only the members this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.driver;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import com.ibm.resmgmt.storeless.result.IResults;
import com.ibm.resmgmt.storeless.result.SpecificationViolation;
import com.ibm.resmgmt.storeless.spec.ITemporalSpecification;
import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;

/**
 * Runs the typestate checks of the specifications from the given entry nodes. The engine is not
 * available: this stand-in reports no violations.
 */
public class DriverForRSAR {
	public DriverForRSAR(Set<ITemporalSpecification> specs, CallGraph cg) {
	}

	public IResults perform(Collection<CGNode> entries) throws CancelException {
		return new IResults() {
			public IResults condense() {
				return this;
			}

			public Iterable<ITemporalSpecification> violated() {
				return Collections.emptySet();
			}

			public Set<SpecificationViolation> violations(ITemporalSpecification spec) {
				return Collections.emptySet();
			}
		};
	}
}
