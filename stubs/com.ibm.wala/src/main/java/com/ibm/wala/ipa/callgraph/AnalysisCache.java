/*
 * Stand-in for WALA's AnalysisCache (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

import com.ibm.wala.ssa.IRFactory;

public class AnalysisCache {
	private final IRFactory irFactory;

	/**
	 * This holds only the factory; WALA's AnalysisCache also caches the IRs it builds.
	 */
	public AnalysisCache(IRFactory irFactory) {
		this.irFactory = irFactory;
	}

	public IRFactory getIRFactory() {
		return irFactory;
	}
}
