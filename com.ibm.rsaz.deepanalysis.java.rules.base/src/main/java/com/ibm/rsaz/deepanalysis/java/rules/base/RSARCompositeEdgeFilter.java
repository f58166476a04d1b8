/*
 * Joins two edge filters for one method's CFG: normal edges are decided only by the null-check
 * filter and exceptional edges only by the exception filter. A single pruned CFG can therefore
 * drop both kinds of edges at once, and each filter's answer for the other edge kind is never
 * consulted.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.cfg.EdgeFilter;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAInstruction;

public class RSARCompositeEdgeFilter implements EdgeFilter<ISSABasicBlock> {

    private final EdgeFilter<ISSABasicBlock> branchFilter;

    private EdgeFilter<ISSABasicBlock> exceptionFilter;

    public RSARCompositeEdgeFilter(ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg, CGNode n) {
        super();
        this.branchFilter = new RSARNullCheckEdgeFilter(cfg,n);
        this.exceptionFilter = new RSARExceptionEdgeFilter(cfg);
    }

    public boolean hasExceptionalEdge(ISSABasicBlock src, ISSABasicBlock dst) {
        return exceptionFilter.hasExceptionalEdge(src, dst);
    }

    public boolean hasNormalEdge(ISSABasicBlock src, ISSABasicBlock dst) {
        return branchFilter.hasNormalEdge(src, dst);
    }

}
