/*
 * Stand-in for WALA's NewSiteReference (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import com.ibm.wala.types.TypeReference;

public class NewSiteReference {
	private final int pc;
	private final TypeReference type;

	public NewSiteReference(int pc, TypeReference type) {
		this.pc = pc;
		this.type = type;
	}

	public int getProgramCounter() {
		return pc;
	}

	public TypeReference getDeclaredType() {
		return type;
	}
}
