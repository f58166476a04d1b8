/*
 * Prunes exceptional CFG edges so that only edges a declared exception or an explicit throw could
 * take survive, while normal edges pass through unchanged. An exceptional edge to the exit block
 * is kept when the block ends in a call whose resolved target declares exceptions and at least one
 * declared type has no exact-type catch among the block's exceptional successors. An edge to a
 * catch block is kept when the block ends in a throw or in such a call. Every other exceptional
 * edge, including one to a block that is neither exit nor catch, is dropped.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.cfg.EdgeFilter;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SSAThrowInstruction;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RSARExceptionEdgeFilter  implements EdgeFilter<ISSABasicBlock>{

    private final ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg;

    public RSARExceptionEdgeFilter(ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg) {
        this.cfg = cfg;
    }
    
    @SuppressWarnings("unchecked")
    public boolean hasExceptionalEdge(ISSABasicBlock src, ISSABasicBlock dst) {
        // Edges absent from the unpruned CFG are rejected before any checks.
        if(!cfg.getExceptionalSuccessors(src).contains(dst)) return false;
        boolean cond = false;

        IMethod method = src.getMethod();
        SSAInstruction[] insts = cfg.getInstructions();
        int lastIndex = src.getLastInstructionIndex();
        SSAInstruction last = insts[lastIndex];
        IClassHierarchy cha = method.getClassHierarchy();
        // Empty unless the last instruction is a call whose target resolves to a method declaring
        // exceptions.
        Collection<TypeReference> exceptions = getUserExceptionTypes(last,cha);
        boolean isThrow = last instanceof SSAThrowInstruction;
        // An explicit throw never keeps an edge to the exit block here; it only keeps edges to
        // catch blocks.
        if (dst.isExitBlock() && !isThrow &&
            exceptions.size()>0 && notExistsHandler(cfg,src,dst,exceptions)){
            cond = true;
        }
        if (dst.isCatchBlock() && (isThrow || exceptions.size()>0)){
            cond = true;
        }
        return cond;
    }

    public boolean hasNormalEdge(ISSABasicBlock src, ISSABasicBlock dst) {
        return cfg.getNormalSuccessors(src).contains(dst);
    }

    /**
     * Returns true when some exception type has no catch block among src's exceptional successors
     * that names that exact type; dst itself is not used.
     */
    public static boolean notExistsHandler(
            ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg,
            ISSABasicBlock src, 
            ISSABasicBlock dst,
            Collection<TypeReference> exceptions) {
        List<ISSABasicBlock> c = cfg.getExceptionalSuccessors(src);
        // Value contains the exception type that has not been handled by the successors catch blocks.
        Collection<TypeReference> tobehandled = HashSetFactory.make(exceptions);
        for(ISSABasicBlock cc: c){
            if (cc.isCatchBlock()){
                Iterator<TypeReference> it= cc.getCaughtExceptionTypes();
                while(it.hasNext()){
                    TypeReference t = it.next();
                    // Matching is by exact type: declared {IOException, SQLException} with one
                    // catch of IOException leaves SQLException, so the result is true, and a catch
                    // of Exception removes neither.
                    tobehandled.remove(t);
                    // Here, subTypes of t could be removed rather than t only if we could do a partial ordering analysis on Java Exceptions.
                }
            }
        }
        return !tobehandled.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public static Collection<TypeReference> getUserExceptionTypes(SSAInstruction pei, IClassHierarchy cha) {
        // Returns an empty set for a null instruction or hierarchy, a non-call instruction, an
        // unresolved class or method, or an InvalidClassFileException; otherwise it holds the
        // resolved method's declared exceptions.
        Collection<TypeReference> result = new HashSet<TypeReference>(1);

        if (pei != null && cha != null) {
            if (pei instanceof SSAAbstractInvokeInstruction) {
                SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) pei;
                TypeReference[] exceptionTypes = null;

                try {
                    MethodReference target = call.getDeclaredTarget();

                    if (target == null) {
                        return result;
                    }
                    IClass klass = cha.lookupClass(target.getDeclaringClass());
                    if (klass == null) {
                        return result;
                    }
                    IMethod method = klass.getMethod(target.getSelector());
                    if (method == null) {
                        return result;
                    }
                    exceptionTypes = method.getDeclaredExceptions();
                    if (exceptionTypes != null) {
                        result.addAll(Arrays.asList(exceptionTypes));
                    }

                } catch (InvalidClassFileException e) {
                }
            }
           
        }

        return result;
    }

}
