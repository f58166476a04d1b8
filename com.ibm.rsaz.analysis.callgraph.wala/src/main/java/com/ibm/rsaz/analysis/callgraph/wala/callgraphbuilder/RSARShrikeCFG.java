package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.cfg.ShrikeCFG;
import com.ibm.wala.classLoader.ShrikeCTMethod;

/**
 * Subclass of ShrikeCFG.
 *
 */
public class RSARShrikeCFG extends ShrikeCFG
{
	/**
	 * Class constructor.
	 *
	 * @param _method	The method to build the control flow graph for.
	 */
	public RSARShrikeCFG(ShrikeCTMethod _method) throws IllegalArgumentException
	{
		// Adds nothing to ShrikeCFG; it exists so the factory can return its own type.
		super(_method);
	}
}
