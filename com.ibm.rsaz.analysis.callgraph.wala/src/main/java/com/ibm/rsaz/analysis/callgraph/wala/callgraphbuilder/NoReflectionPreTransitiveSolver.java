package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.ipa.callgraph.propagation.PreTransitiveSolver;
import com.ibm.wala.ipa.callgraph.propagation.PropagationCallGraphBuilder;
import com.ibm.wala.ipa.callgraph.propagation.PropagationSystem;
import com.ibm.wala.ipa.callgraph.propagation.ReflectionHandler;

/**
 * A pre-transitive solver class with no reflection handler.
 *
 */
public class NoReflectionPreTransitiveSolver extends PreTransitiveSolver
{
	/**
	 * Class constructor.
	 *
	 * @param _system	Points-to propagation system.
	 * @param _builder	The call graph builder.
	 */
	public NoReflectionPreTransitiveSolver(PropagationSystem _system, PropagationCallGraphBuilder _builder)
	{
		super(_system, _builder);
	}

	/**
	 * Overrides default reflection handler to one that does nothing.
	 */
	@Override
	protected ReflectionHandler getReflectionHandler()
	{
		// A new handler is built on each call, wrapping whatever builder this solver holds, so
		// reflective call targets are never added during pre-transitive solving.
		return new DummyReflectionHandler(getBuilder());
	}
}
