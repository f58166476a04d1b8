/*
 * Interprocedural CFG whose per-node graphs are replaced by versions pruned with the composite
 * edge filter, so analyses over it see only the edges that filter keeps. The pruned graph for each
 * call-graph node is built once and cached, so repeated getCFG calls return the same instance
 * while the cache holds the entry.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.cfg.InterproceduralCFG;
import com.ibm.wala.ipa.cfg.PrunedCFG;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.util.collections.Filtersection;

import java.util.Map;
import java.util.WeakHashMap;

public class RSARInterproceduralCFG extends InterproceduralCFG {

    public RSARInterproceduralCFG(CallGraph CG) {
        super(CG);
    }

    public RSARInterproceduralCFG(CallGraph cg, Filtersection<CGNode> filtersection) {
        super(cg, filtersection);
    }

    /**
     * Keys are held weakly, so an entry can disappear once its node is no longer referenced
     * elsewhere; the next getCFG call then rebuilds the pruned graph.
     */
    Map<CGNode,PrunedCFG<SSAInstruction, ISSABasicBlock>> cache = new WeakHashMap<CGNode, PrunedCFG<SSAInstruction,ISSABasicBlock>>();
    
    @Override
    public ControlFlowGraph<SSAInstruction, ISSABasicBlock> getCFG(CGNode node_i) throws IllegalArgumentException {
        com.ibm.wala.cfg.ControlFlowGraph<SSAInstruction,ISSABasicBlock> cfg = super.getCFG((CGNode)node_i);
        // A node without a base CFG yields null and leaves no cache entry.
        if(cfg==null) return null;
        PrunedCFG<SSAInstruction, ISSABasicBlock> result = cache.get(node_i);
        if (result == null) {
            result = PrunedCFG.make(cfg,
                    new RSARCompositeEdgeFilter(cfg,node_i));
            cache.put(node_i,result);
        }
        return result;
    }

}
