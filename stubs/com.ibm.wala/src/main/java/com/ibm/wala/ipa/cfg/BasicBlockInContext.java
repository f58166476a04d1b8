/*
 * Stand-in for WALA's BasicBlockInContext (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.cfg;

import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ssa.ISSABasicBlock;

/** A basic block of a call-graph node. */
public final class BasicBlockInContext<T extends ISSABasicBlock> {
	private final CGNode node;
	private final T delegate;

	public BasicBlockInContext(CGNode node, T delegate) {
		this.node = node;
		this.delegate = delegate;
	}

	public CGNode getNode() {
		return node;
	}

	public T getDelegate() {
		return delegate;
	}

	public int getLastInstructionIndex() {
		return delegate.getLastInstructionIndex();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BasicBlockInContext && ((BasicBlockInContext<?>) o).node.equals(node)
				&& ((BasicBlockInContext<?>) o).delegate.equals(delegate);
	}

	@Override
	public int hashCode() {
		return node.hashCode() * 31 + delegate.hashCode();
	}

	@Override
	public String toString() {
		return delegate + " in " + node.getMethod(); //$NON-NLS-1$
	}
}
