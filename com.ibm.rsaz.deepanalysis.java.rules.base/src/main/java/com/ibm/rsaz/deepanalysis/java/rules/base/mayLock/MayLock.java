/*
 * Computes, with an IFDS tabulation over a call graph, which objects or classes may be held as
 * locks at each point. createLockeeDomain first walks every call-graph node and gathers lock
 * targets from synchronized methods and from monitorenter instructions into one domain. While
 * doing so it fills the receiver map, the monitor-block map and the set of nodes with monitor
 * operations. perform then builds a partially collapsed supergraph from that set, hands
 * MayLockProblem with the domain to the solver, and wraps the answer in Result, which maps fact
 * indices back to lock objects. MayLockFunctionProvider reads the maps and the domain, so they
 * must be filled before solving.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.mayLock;

import com.ibm.rsaz.deepanalysis.java.rules.base.PartiallyCollapsedSupergraph;
import com.ibm.rsaz.deepanalysis.java.rules.base.RSARUniversalKillFlowFunction;
import com.ibm.wala.cfg.CFGCache;
import com.ibm.wala.cfg.IBasicBlock;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.ShrikeCTMethod;
import com.ibm.wala.dataflow.IFDS.IFlowFunction;
import com.ibm.wala.dataflow.IFDS.IFlowFunctionMap;
import com.ibm.wala.dataflow.IFDS.IMergeFunction;
import com.ibm.wala.dataflow.IFDS.IReversibleFlowFunction;
import com.ibm.wala.dataflow.IFDS.ISupergraph;
import com.ibm.wala.dataflow.IFDS.IUnaryFlowFunction;
import com.ibm.wala.dataflow.IFDS.IdentityFlowFunction;
import com.ibm.wala.dataflow.IFDS.PathEdge;
import com.ibm.wala.dataflow.IFDS.TabulationDomain;
import com.ibm.wala.dataflow.IFDS.TabulationProblem;
import com.ibm.wala.dataflow.IFDS.TabulationResult;
import com.ibm.wala.dataflow.IFDS.TabulationSolver;
import com.ibm.wala.dataflow.IFDS.UnorderedDomain;
import com.ibm.wala.dataflow.IFDS.VectorGenFlowFunction;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.propagation.InstanceKey;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.ipa.callgraph.propagation.PointerKey;
import com.ibm.wala.ipa.slicer.ReachabilityFunctions;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SSAMonitorInstruction;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.graph.Graph;
import com.ibm.wala.util.intset.IntIterator;
import com.ibm.wala.util.intset.IntSet;
import com.ibm.wala.util.intset.IntSetUtil;
import com.ibm.wala.util.intset.MutableIntSet;
import com.ibm.wala.util.intset.OrdinalSet;
import com.ibm.wala.util.intset.OrdinalSetMapping;
import com.ibm.wala.util.warnings.WalaException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class MayLock {
    private static final int DEBUG_LEVEL = 0;
    
    private final CallGraph cg;
    private final CFGCache cfgCache;
    private final PointerAnalysis pointerAnalysis;
    
    /**
     * Call-graph nodes whose methods contain monitor operations, filled by createLockeeDomain and
     * then passed to the supergraph; the supergraph is built after the domain, so this set is
     * complete by then.
     */
    private final Collection<CGNode> noCollapse;
    
    /**
     * Points-to set of this for each synchronized instance method's node, cached while building
     * the domain so getCallFlowFunction can gen a callee's receivers without another pointer
     * query.
     */
    private final Map<CGNode, OrdinalSet> node2Receiver = HashMapFactory.make();
    
    /**
     * Points-to set of the locked reference for each basic block holding a monitorenter; a block
     * with several keeps only the last one visited, since put replaces earlier entries.
     */
    private final Map<IBasicBlock, OrdinalSet> monitorEnterBlock2Lockee = new HashMap<IBasicBlock, OrdinalSet>();
    /**
     * Null until perform assigns it; the flow functions map lockees to fact indices through it.
     */
    private TabulationDomain lockeeDomain;

    public MayLock(CallGraph cg, CFGCache cfgCache, PointerAnalysis pointerAnalysis) {
        super();
        this.cg = cg;
        this.cfgCache = cfgCache;
        this.pointerAnalysis = pointerAnalysis;
        
        this.noCollapse = HashSetFactory.make();
    }
    
    /**
     * Order matters: building the domain fills noCollapse, node2Receiver and
     * monitorEnterBlock2Lockee, which the supergraph and flow functions then read. Any exception
     * from the solver is rethrown as a WalaException carrying only its message.
     */
    public Result perform() throws WalaException {
        try {
            lockeeDomain = createLockeeDomain();
        } catch (InvalidClassFileException e) {
            // A bad class file while checking for monitor operations is treated as impossible: the
            // trace is printed and the assertion stops the run.
            e.printStackTrace();
            Assertions.UNREACHABLE();
        }
        PartiallyCollapsedSupergraph supergraph = new PartiallyCollapsedSupergraph(cg, noCollapse);
        checkGraph(supergraph);
        TabulationSolver<Object,CGNode,Object> solver = TabulationSolver.make(new MayLockProblem(supergraph, lockeeDomain));
        try {
            final TabulationResult<Object, CGNode, Object> r = solver.solve();
            return new Result(r, (OrdinalSetMapping) lockeeDomain, supergraph);
        } catch (java.lang.Exception e) {
            throw new WalaException(e.getMessage());
        }
    }

    private void checkGraph(Graph<Object> G) {
    }
    
    private TabulationDomain createLockeeDomain() throws InvalidClassFileException {
        UnorderedDomain result = new UnorderedDomain();
        // index 0 is reserved for the zero fact, so a placeholder takes it before any lockee
        result.add(new Object());
        // Each node adds its lock targets: an instance method's receivers, a static method's
        // declaring class, and the objects of each monitorenter; the same class or instance key
        // may come from many nodes.
        Iterator it = cg.iterator();
        while (it.hasNext()) {
            CGNode n = (CGNode) it.next();
            if (n.getMethod().isSynchronized()) {
                if (!n.getMethod().isStatic()) {
                    OrdinalSet receivers = getReceivers(n);
                    node2Receiver.put(n, receivers);
                    Iterator r = receivers.iterator();
                    while (r.hasNext()) {
                        InstanceKey i = (InstanceKey) r.next();
                        result.add(i);
                    }
                } else {
                    IClass klass = n.getMethod().getDeclaringClass();
                    result.add(klass);
                }
            }
            // Only Shrike-loaded methods are checked for monitor bytecodes; other methods add no
            // explicit lockees and stay out of noCollapse.
            if (n.getMethod() instanceof ShrikeCTMethod) {
                ShrikeCTMethod m = (ShrikeCTMethod) n.getMethod();
                if (m.hasMonitorOp()) {
                    noCollapse.add(n);
                    Collection lockees = getExplicitLockees(n);
                    Iterator l = lockees.iterator();
                    while (l.hasNext()) {
                        InstanceKey i = (InstanceKey) l.next();
                        result.add(i);
                    }
                }
            }
        }
        return result;
    }
    
    private OrdinalSet getReceivers(CGNode n) {
        // In WALA SSA, value number 1 of an instance method is the receiver this, so its points-to
        // set is the set of objects the synchronized method locks.
        PointerKey thisPointer = pointerAnalysis.getHeapModel().getPointerKeyForLocal(n, 1);
        OrdinalSet instances = pointerAnalysis.getPointsToSet(thisPointer);
        return instances;
    }
    
    private Collection getExplicitLockees(final CGNode n) {
        IR ir = n.getIR();
        final HashSet<InstanceKey> result = HashSetFactory.make(5);
        final SSAInstruction[] statements = ir.getInstructions();
        // Walks each block of the node's control-flow graph and runs a fresh visitor over the
        // instructions from the block's first index to its last, so the visitor knows which block
        // a monitorenter sits in.
        Iterator it = ir.getControlFlowGraph().iterator();
        while (it.hasNext()) {
            final IBasicBlock bb = (IBasicBlock) it.next();
            final class Visitor extends SSAInstruction.Visitor {
                @Override
                public void visitMonitor(SSAMonitorInstruction instruction) {
                    // Monitorexit is ignored; only entering a monitor adds lockees.
                    if (!instruction.isMonitorEnter()) return;
                    PointerKey refPointer = pointerAnalysis.getHeapModel().getPointerKeyForLocal(n, instruction.getRef());
                    OrdinalSet<InstanceKey> instances = pointerAnalysis.getPointsToSet(refPointer);
                    monitorEnterBlock2Lockee.put(bb, instances);
                    Iterator<InstanceKey> it = instances.iterator();
                    while (it.hasNext()) result.add(it.next());
                }
            }
            Visitor v = new Visitor();
            int first = bb.getFirstInstructionIndex();
            int last = bb.getLastInstructionIndex();
            for (int i = first; i <= last; i++) {
                SSAInstruction s = statements[i];
                // Null slots in the instruction array have no instruction and are skipped.
                if (s != null) s.visit(v);
            }
        }
        return result;
    }
    
    // ======================================== //
    //      ***  tabulation setup stuff  ***    //
    // ======================================== //
    
    class MayLockFunctionProvider implements IFlowFunctionMap {

        private final ISupergraph<Object, CGNode> supergraph;

        MayLockFunctionProvider(ISupergraph<Object, CGNode> supergraph) {
            this.supergraph = supergraph;
        }

        /**
         * Builds a gen function for the given lockees plus the zero fact at index 0; for example,
         * lockees mapped to 3 and 5 give the gen set {0, 3, 5}. The assertion fails if a lockee
         * was never added to the domain.
         */
        private IReversibleFlowFunction makeVectorGenFunction(OrdinalSet lockees) {
            MutableIntSet gen = IntSetUtil.make();
            gen.add(0);
            Iterator it = lockees.iterator();
            while (it.hasNext()) {
                Object lockee = it.next();
                int toDomain = lockeeDomain.getMappedIndex(lockee);
                Assertions._assert(toDomain != -1);
                gen.add(toDomain);
            }
            return VectorGenFlowFunction.make(gen);
        }
        
        // blocks containing a monitorenter generate their lockees
        public IUnaryFlowFunction getNormalFlowFunction(Object src, Object dest) {
            // Only a basic block recorded by getExplicitLockees matches here; every other source
            // node passes its facts through unchanged.
            if (monitorEnterBlock2Lockee.get(src) != null) {
                OrdinalSet receivers = monitorEnterBlock2Lockee.get(src);
                return makeVectorGenFunction(receivers);
            }
            return IdentityFlowFunction.identity();
        }
        
        // calls into synchronized methods generate the receivers, or the declaring class for static methods
        public IUnaryFlowFunction getCallFlowFunction(Object src, Object dest) {
            CGNode callee = (CGNode) supergraph.getProcOf(dest);
            if (callee.getMethod().isSynchronized()) {
                if (callee.getMethod().isStatic()) {
                    IClass klass = callee.getMethod().getDeclaringClass();
                    // The class must map above 0, because index 0 holds the placeholder object;
                    // its single index is wrapped in an OrdinalSet so the same gen helper serves
                    // both cases.
                    int index = lockeeDomain.getMappedIndex(klass);
                    Assertions._assert(index > 0);
                    OrdinalSet lockee= new OrdinalSet(IntSetUtil.add(IntSetUtil.make(), index), (OrdinalSetMapping) lockeeDomain);
                    return makeVectorGenFunction(lockee);
                }
                // Every synchronized instance node in the call graph got an entry here while the
                // domain was built.
                OrdinalSet receivers = (OrdinalSet) node2Receiver.get(callee);
                return makeVectorGenFunction(receivers);
            }
            return IdentityFlowFunction.identity();
        }
        
        public IFlowFunction getReturnFlowFunction(Object call, Object src, Object dest) {
            return RSARUniversalKillFlowFunction.kill();
        }

        /**
         * The call-to-return edge keeps the caller's facts unchanged across the call.
         */
        public IUnaryFlowFunction getCallToReturnFlowFunction(Object src, Object dest) {
            return IdentityFlowFunction.identity();
        }

        public IUnaryFlowFunction getCallNoneToReturnFlowFunction(Object src, Object dest) {
            return IdentityFlowFunction.identity();
        }
        
        public IUnaryFlowFunction getCallFlowFunction(Object src, Object dest, Object ret) {
            // This three-argument call variant uses the call flow function of WALA's reachability
            // functions rather than the lockee gens above.
            return ReachabilityFunctions.createReachabilityFunctions().getCallFlowFunction(src, dest, ret);
          }
    }
    
    class MayLockProblem implements TabulationProblem<Object,CGNode,Object> {
        private final ISupergraph<Object, CGNode> supergraph;

        private final TabulationDomain domain;

        private final MayLockFunctionProvider functions;

        MayLockProblem(ISupergraph<Object, CGNode> supergraph, TabulationDomain domain) {
            this.supergraph = supergraph;
            this.domain = domain;
            this.functions = new MayLockFunctionProvider(supergraph);
        }

        public ISupergraph<Object, CGNode> getSupergraph() {
            return supergraph;
        }

        public TabulationDomain getDomain() {
            return domain;
        }

        public IFlowFunctionMap getFunctionMap() {
            return functions;
        }

        public IntSet getReachableOnEntry() {
            return IntSetUtil.make();
        }

        public IMergeFunction getMergeFunction() {
            return null;
        }

        public Collection<PathEdge<Object>> initialSeeds() {
            return Collections.emptySet();
        }
    }
    
    // ========================================= //
    //      ***  tabulation result stuff  ***    //
    // ========================================= //
    
    public class Result {
        /**
         * Solver output keyed by supergraph node; each value is a set of indices into the lockee
         * domain.
         */
        private final TabulationResult<Object,CGNode,Object> mayLockResult;
        private final OrdinalSetMapping<Object> lockeeDomain;
        private final PartiallyCollapsedSupergraph supergraph;
        
        public Result(TabulationResult<Object,CGNode, Object> r,  OrdinalSetMapping<Object> lockeeDomain, PartiallyCollapsedSupergraph supergraph) {
            this.mayLockResult = r;
            this.lockeeDomain = lockeeDomain;
            this.supergraph = supergraph;
        }

        @Override
        public String toString() {
            return "mayLock TabulationResult:\n " + mayLockResult;
        }
        
        /**
         * A block that is itself a supergraph node is answered from its own result; otherwise the
         * facts at the entry of the node's procedure are returned instead.
         */
        public Collection<Object> getLockedObjectsAtExitFromBlock(CGNode node, IBasicBlock block) {
            if (supergraph.containsNode(block)) {
                IntSet locked = mayLockResult.getResult(block);
                return getLockedObjectsFromDomain(locked);
            } else {
                Object entry = supergraph.getEntryForProcedure(node);
                IntSet locked = ((TabulationResult<Object, CGNode, Object>) mayLockResult).getResult(entry);
                return getLockedObjectsFromDomain(locked);
            }
        }
        
        // index 0 is the zero fact, not a lockee
        private Collection<Object> getLockedObjectsFromDomain(IntSet locked) {
            // A one-element set is taken to be the zero fact alone and yields null rather than an
            // empty collection, so callers must handle null. For example {0} gives null, while {0,
            // 4} gives a set holding the object at index 4.
            if (locked.size() == 1) {
                return null;
            }
            HashSet<Object> result = (HashSet<Object>) new HashSet(locked.size());
            for (IntIterator it = locked.intIterator(); it.hasNext();) {
                int i = it.next();
                if (i == 0) continue;
                result.add(lockeeDomain.getMappedObject(i));
            }
            return result;
        }
    }
}
