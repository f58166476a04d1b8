package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.classLoader.ShrikeCTMethod;
import com.ibm.wala.classLoader.ShrikeIRFactory;
import com.ibm.wala.ipa.callgraph.Context;

/**
 * A subclass of ShrikeIRFactory to implement making control flow graphs for RSAR.
 *
 */
public class RSARShrikeIRFactory extends ShrikeIRFactory
{
	@Override
	public ControlFlowGraph makeCFG(ShrikeCTMethod method, Context context)
	{
		// The context is ignored, so every context of a method gets a graph built only from the
		// method itself.
		return new RSARShrikeCFG(method);
	}
}
