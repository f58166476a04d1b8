package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.ipa.callgraph.propagation.PropagationCallGraphBuilder;
import com.ibm.wala.ipa.callgraph.propagation.PropagationSystem;
import com.ibm.wala.ipa.callgraph.propagation.ReflectionHandler;
import com.ibm.wala.ipa.callgraph.propagation.StandardSolver;

/**
 * A standard solver class with no reflection handler.
 *
 */
public class NoReflectionStandardSolver extends StandardSolver
{
	/**
	 * Class constructor.
	 *
	 * @param _system	Points-to propagation system.
	 * @param _builder	The call graph builder.
	 */
	public NoReflectionStandardSolver(PropagationSystem _system, PropagationCallGraphBuilder _builder)
	{
		super(_system, _builder);
	}

	/**
	 * Overrides default reflection handler to one that does nothing.
	 */
	@Override
	protected ReflectionHandler getReflectionHandler()
	{
		// Same as the pre-transitive variant: each call yields a fresh handler that reports no
		// change, so the standard solver skips reflection entirely.
		return new DummyReflectionHandler(getBuilder());
	}
}
