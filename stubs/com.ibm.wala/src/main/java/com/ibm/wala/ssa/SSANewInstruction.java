/*
 * Stand-in for WALA's SSANewInstruction (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ssa;

import com.ibm.wala.classLoader.NewSiteReference;

public class SSANewInstruction extends SSAInstruction {
	private final int result;
	private final NewSiteReference site;
	private final int[] params;

	public SSANewInstruction(int result, NewSiteReference site) {
		this(result, site, new int[0]);
	}

	public SSANewInstruction(int result, NewSiteReference site, int[] params) {
		this.result = result;
		this.site = site;
		this.params = params;
	}

	public NewSiteReference getNewSite() {
		return site;
	}

	@Override
	public int getDef() {
		return result;
	}

	@Override
	public int getNumberOfUses() {
		return params.length;
	}

	@Override
	public int getUse(int i) {
		return params[i];
	}
}
