package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.cfg.EdgeFilter;
import com.ibm.wala.shrikeBT.IConditionalBranchInstruction.IOperator;
import com.ibm.wala.shrikeBT.IConditionalBranchInstruction.Operator;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAConditionalBranchInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SymbolTable;

/**
 * This filter allows to remove the passing to a catch block if the conditional value for null is checked.
 * 
 * t1 = v2.f1() // we don't know if the return value of f1 will be null. 
 * stmt1; // stmt1 throws a NPE and therefore, this statement is in a try block.
 * if (t1 != null) usev(t1); 
 * // in some cases, this is impossible to reach. When we observe that the value is checked, 
 * we remove the possibility to go from stmt1 to usev while making it possible to go from stmt1 to the catch block.
 * 
 */
public class RSARNullCheckEdgeFilter  implements EdgeFilter<ISSABasicBlock>{

    private final ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg;

    /**
     * Its IR gives the symbol table used to spot null constants.
     */
    private CGNode n;

    public RSARNullCheckEdgeFilter(ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg, CGNode n) {
        this.cfg = cfg;
        this.n = n;
    }
    
    public boolean hasExceptionalEdge(ISSABasicBlock src, ISSABasicBlock dst) {
        return cfg.getExceptionalSuccessors(src).contains(dst);
    }

    /**
     * Only normal edges that leave a block ending in a null-comparison branch can be removed.
     * Edges from entry, exit and catch blocks are always kept.
     */
    public boolean hasNormalEdge(ISSABasicBlock src, ISSABasicBlock dst) {
        boolean cond = cfg.getNormalSuccessors(src).contains(dst);
        // filter out the normal edges
        if (cond && !src.isExitBlock() && !src.isEntryBlock() && !src.isCatchBlock()) {
            src.getMethod();
            SSAInstruction[] insts = cfg.getInstructions();
            int lastIndex = src.getLastInstructionIndex();
            // The last slot of a block can be null, for example when the block has no real final
            // instruction; such edges are kept.
            SSAInstruction last = insts[lastIndex];
            //could also be a switch
            if (last != null) {
                cond = !isBypassed(last,n,src,dst);
            }
        }
        return cond;
    }

    /**
     * Relies on block numbering: the fall-through successor is pb+1 and the jump target is
     * numbered higher. For "x == null", the jump (bb > pb+1) is dropped. For "x != null", the
     * fall-through (bb == pb+1) is dropped. Both cases drop the branch where x is null.
     */
    private boolean isBypassed(SSAInstruction inst, CGNode n, ISSABasicBlock pb, ISSABasicBlock bb) {
        boolean bypass = false;
        if(inst instanceof SSAConditionalBranchInstruction) {
            SSAConditionalBranchInstruction condition = (SSAConditionalBranchInstruction) inst;
            SymbolTable table = n.getIR().getSymbolTable();
            IOperator op = condition.getOperator();
            //tempUse holds the value compared against null, or -1
            int tempUse = getNullCheckUse(condition, table);
            if (tempUse != -1) {
                int bbNum = bb.getNumber();
                int pbNum = pb.getNumber();
            //if its targeting the thing from our exception or the following block, it should be not bypassed
                if(op.equals(Operator.EQ) && bbNum > pbNum + 1) {
                    bypass = true;
                }
                else if(op.equals(Operator.NE) && bbNum == pbNum + 1) {
                    bypass = true;
                }
            }
        }
        return bypass;
    }

    /**
     * Returns the value compared with null only when exactly one operand is a null constant. It
     * returns -1 for null == null or for no null operand.
     */
    private int getNullCheckUse(SSAConditionalBranchInstruction condition, SymbolTable table){
        int use =-1;
        int use0 = condition.getUse(0);
        int use1 = condition.getUse(1);
        if(table.isNullConstant(use0) && !table.isNullConstant(use1)) {
            use = use1;
        }
        else if(table.isNullConstant(use1) && !table.isNullConstant(use0)) {
            use = use0;
        }
        return use;
    }
        
}
