package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.ssa.IRFactory;

/**
 * The IR factory of the deep-analysis call graphs. With the WALA stand-in there is no bytecode front
 * end, so it makes no IR and the call-graph nodes have none.
 */
public class RSARIRFactory implements IRFactory {
}
