/*
 * Stand-in for WALA's InterproceduralCFG (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.cfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAInstruction;

/**
 * The control-flow graphs of the call-graph nodes that have an IR, with their intraprocedural
 * edges (this stand-in adds no call and return edges).
 */
public class InterproceduralCFG implements Iterable<BasicBlockInContext<ISSABasicBlock>>,
		com.ibm.wala.util.graph.Graph<BasicBlockInContext<ISSABasicBlock>> {
	private final Map<CGNode, ControlFlowGraph<SSAInstruction, ISSABasicBlock>> cfgs = new LinkedHashMap<CGNode, ControlFlowGraph<SSAInstruction, ISSABasicBlock>>();

	public InterproceduralCFG(CallGraph cg) {
		for (CGNode n : cg) {
			IR ir = n.getIR();
			if (ir != null && ir.getControlFlowGraph() != null) {
				cfgs.put(n, ir.getControlFlowGraph());
			}
		}
	}

	public ControlFlowGraph<SSAInstruction, ISSABasicBlock> getCFG(CGNode node) {
		return cfgs.get(node);
	}

	public ControlFlowGraph<SSAInstruction, ISSABasicBlock> getCFG(BasicBlockInContext<?> block) {
		return cfgs.get(block.getNode());
	}

	public CGNode getCGNode(BasicBlockInContext<?> block) {
		return block.getNode();
	}

	public boolean containsNode(BasicBlockInContext<ISSABasicBlock> block) {
		ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg = cfgs.get(block.getNode());
		return cfg != null && cfg.containsNode(block.getDelegate());
	}

	public Iterator<BasicBlockInContext<ISSABasicBlock>> iterator() {
		List<BasicBlockInContext<ISSABasicBlock>> all = new ArrayList<BasicBlockInContext<ISSABasicBlock>>();
		for (Map.Entry<CGNode, ControlFlowGraph<SSAInstruction, ISSABasicBlock>> e : cfgs.entrySet()) {
			for (ISSABasicBlock b : e.getValue()) {
				all.add(new BasicBlockInContext<ISSABasicBlock>(e.getKey(), b));
			}
		}
		return all.iterator();
	}

	public Iterator<BasicBlockInContext<ISSABasicBlock>> getSuccNodes(BasicBlockInContext<ISSABasicBlock> block) {
		return wrap(block.getNode(), cfgs.get(block.getNode()).getSuccNodes(block.getDelegate()));
	}

	public Iterator<BasicBlockInContext<ISSABasicBlock>> getPredNodes(BasicBlockInContext<ISSABasicBlock> block) {
		return wrap(block.getNode(), cfgs.get(block.getNode()).getPredNodes(block.getDelegate()));
	}

	private static Iterator<BasicBlockInContext<ISSABasicBlock>> wrap(CGNode node, Iterator<ISSABasicBlock> blocks) {
		Set<BasicBlockInContext<ISSABasicBlock>> result = new LinkedHashSet<BasicBlockInContext<ISSABasicBlock>>();
		while (blocks.hasNext()) {
			result.add(new BasicBlockInContext<ISSABasicBlock>(node, blocks.next()));
		}
		return result.iterator();
	}
}
