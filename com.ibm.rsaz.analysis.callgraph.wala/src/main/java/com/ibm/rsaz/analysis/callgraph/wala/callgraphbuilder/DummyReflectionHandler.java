package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.ipa.callgraph.propagation.PropagationCallGraphBuilder;
import com.ibm.wala.ipa.callgraph.propagation.ReflectionHandler;

/**
 * A dummy implementation of reflection handler. All it does is
 * to return false to the updateForReflection() method.
 *
 */
public class DummyReflectionHandler extends ReflectionHandler
{
	/**
	 * Class constructor.
	 *
	 * @param _sdgContext	Stores the call graph builder.
	 */
	public DummyReflectionHandler(PropagationCallGraphBuilder _sdgContext)
	{
		super(_sdgContext);
	}

	/**
	 * Not really updating anything.
	 */
	@Override
	protected boolean updateForReflection() throws IllegalArgumentException, CancelException
	{
		// Returning false reports that reflection handling changed nothing, so the solver sees no
		// new work from reflection and reflective calls add no call graph edges.
		return false;
	}
}
