/*
 * Stand-in for WALA's AnalysisOptions (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

import java.util.ArrayList;
import java.util.Collection;

/** The scope, entry points and selectors of a call-graph construction. */
public class AnalysisOptions {
	private final AnalysisScope scope;
	private final Collection<Entrypoint> entrypoints = new ArrayList<Entrypoint>();
	private MethodTargetSelector methodTargetSelector;
	private ClassTargetSelector classTargetSelector;

	public AnalysisOptions(AnalysisScope scope, Iterable<? extends Entrypoint> entrypoints) {
		this.scope = scope;
		for (Entrypoint e : entrypoints) {
			this.entrypoints.add(e);
		}
	}

	public AnalysisScope getAnalysisScope() {
		return scope;
	}

	public Collection<Entrypoint> getEntrypoints() {
		return entrypoints;
	}

	public MethodTargetSelector getMethodTargetSelector() {
		return methodTargetSelector;
	}

	public ClassTargetSelector getClassTargetSelector() {
		return classTargetSelector;
	}

	public void setSelector(MethodTargetSelector selector) {
		methodTargetSelector = selector;
	}

	public void setSelector(ClassTargetSelector selector) {
		classTargetSelector = selector;
	}

	public ReflectionSpecification getReflectionSpec() {
		return null;
	}
}
