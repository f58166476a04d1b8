/*
 * Stand-in for WALA's Entrypoint (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

import com.ibm.wala.classLoader.IMethod;

public abstract class Entrypoint {
	private final IMethod method;

	protected Entrypoint(IMethod method) {
		this.method = method;
	}

	public IMethod getMethod() {
		return method;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Entrypoint) o).method.equals(method);
	}

	@Override
	public int hashCode() {
		return method.hashCode();
	}

	@Override
	public String toString() {
		return method.toString();
	}
}
