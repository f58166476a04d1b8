/*
 * Finds, at each program point, which call expressions are not very busy by solving a backwards
 * IFDS tabulation problem, and answers very-busy queries by negating that result. perform builds a
 * tabulation domain from the expressions and a partially collapsed supergraph with every call
 * graph node left uncollapsed. It then reverses that graph with BackwardsSupergraph and solves
 * NotVeryBusyProblem, whose flow functions come from NVBFunctionProvider. A fact index present at
 * a block means its expression is not very busy there. Result keeps the solver output, the domain
 * and both forward graphs, so it can map a queried block back to solver nodes.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.rsaz.deepanalysis.java.rules.base.PartiallyCollapsedSupergraph;
import com.ibm.rsaz.deepanalysis.java.rules.base.RSARUniversalKillFlowFunction;
import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.dataflow.IFDS.BackwardsSupergraph;
import com.ibm.wala.dataflow.IFDS.IFlowFunction;
import com.ibm.wala.dataflow.IFDS.IFlowFunctionMap;
import com.ibm.wala.dataflow.IFDS.IMergeFunction;
import com.ibm.wala.dataflow.IFDS.ISupergraph;
import com.ibm.wala.dataflow.IFDS.IUnaryFlowFunction;
import com.ibm.wala.dataflow.IFDS.IdentityFlowFunction;
import com.ibm.wala.dataflow.IFDS.PathEdge;
import com.ibm.wala.dataflow.IFDS.TabulationDomain;
import com.ibm.wala.dataflow.IFDS.TabulationProblem;
import com.ibm.wala.dataflow.IFDS.TabulationResult;
import com.ibm.wala.dataflow.IFDS.TabulationSolver;
import com.ibm.wala.dataflow.IFDS.UnorderedDomain;
import com.ibm.wala.dataflow.IFDS.VectorKillFlowFunction;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.cfg.BasicBlockInContext;
import com.ibm.wala.ipa.cfg.InterproceduralCFG;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.util.collections.CollectionFilter;
import com.ibm.wala.util.collections.Filter;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.graph.Graph;
import com.ibm.wala.util.graph.GraphSlicer;
import com.ibm.wala.util.intset.IntSet;
import com.ibm.wala.util.intset.IntSetUtil;
import com.ibm.wala.util.intset.MutableIntSet;
import com.ibm.wala.util.intset.OrdinalSetMapping;
import com.ibm.wala.util.warnings.WalaException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Analysis to compute very busy expressions. An expression is very busy at a given program point if it appears on every
 * path from that program point.
 * 
 * Note that in this context, an expression is a method invocation.
 * Furthermore, the analysis treats a call node as an elementary expression, i.e. subexpressions are not explicitly
 * represented. Therefore, an expression may be very busy despite that not all of its subexpressions are very busy. In
 * particular, the arguments are not considered in the analysis.
 */
public class VeryBusyExpressions {

    private final static int DEBUG_LEVEL = 0;

    /**
     * The call graph
     * 
     */
    private final CallGraph cg;

    /**
     * The expressions we're looking at
     * 
     */
    private final Set expressions;

    private final Collection<CGNode> entrypoints;

    /**
     * Each element of expressions becomes a domain fact and is later cast to IExpressionFilter by
     * the flow functions, and to CallToMethodFilter by computeNodesWithInterestingExpressions.
     */
    public VeryBusyExpressions(Set expressions, CallGraph cg) {
	this.cg = cg;
	this.expressions = expressions;
	this.entrypoints = cg.getEntrypointNodes();
    }

    /**
     * Executes the analysis.
     */
    public Result perform() throws WalaException {

	// Compute the expression domain
	TabulationDomain expressionDomain = createExpressionDomain(expressions);

	/*
	 * Mark every call graph node as uncollapsible and give that to the collapsed graph constructor. Guarantees that
	 * there won't ever be an expression occurring in a collapsed procedure
	 */

	Set<CGNode> noCollapse = HashSetFactory.make();
	for (CGNode cgn : cg) {
	    noCollapse.add(cgn);
	}
	PartiallyCollapsedSupergraph forwardGraph = new PartiallyCollapsedSupergraph(cg, noCollapse);
	InterproceduralCFG uncollapsed = forwardGraph.getUncollapsedGraph();

	checkGraph(forwardGraph);
	checkGraph(uncollapsed);

	// The problem runs over the reversed graph, so facts flow from later code toward earlier code.
	BackwardsSupergraph<Object, CGNode> supergraph = BackwardsSupergraph.make(forwardGraph);
	checkGraph(supergraph);

	// Create the problem and solve it!
	TabulationSolver<Object, CGNode, IExpressionFilter> solver = TabulationSolver.make(new NotVeryBusyProblem(
	        supergraph, uncollapsed, expressionDomain));
	try {
	    // This problem is built with the three-argument constructor, so it has no entry nodes and
	    // its initialSeeds collection is empty.
	    TabulationResult<Object, CGNode, IExpressionFilter> r = solver.solve();
	    // Result is given the forward graphs, not the reversed one, since its queries name forward
	    // basic blocks and procedure entries.
	    return new Result(r, (OrdinalSetMapping) expressionDomain, uncollapsed, forwardGraph);
	} catch (Exception e) {
	    // Any solver failure is rethrown as a WalaException that carries only the message text.
	    throw new WalaException(e.getMessage());
	}
    }

    /**
     * Follows the same steps as perform(), but seeds the solve at the backward-graph entry blocks
     * of the given call graph nodes, and skips the graph checks.
     */
    public Result perform(Collection<CGNode> entries) throws WalaException {
	// Compute the expression domain
	TabulationDomain expressionDomain = createExpressionDomain(expressions);

	/*
	 * Mark every call graph node as uncollapsible and give that to the collapsed graph constructor. Guarantees that
	 * there won't ever be an expression occurring in a collapsed procedure
	 */

	Set<CGNode> noCollapse = HashSetFactory.make();
	for (CGNode cgn : cg) {
	    noCollapse.add(cgn);
	}
	PartiallyCollapsedSupergraph forwardGraph = new PartiallyCollapsedSupergraph(cg, noCollapse);
	InterproceduralCFG uncollapsed = forwardGraph.getUncollapsedGraph();

	BackwardsSupergraph<Object, CGNode> supergraph = BackwardsSupergraph.make(forwardGraph);

	// Create the problem and solve it!
	TabulationSolver<Object, CGNode, IExpressionFilter> solver = TabulationSolver.make(new NotVeryBusyProblem(entries,
	        supergraph, uncollapsed, expressionDomain));
	try {
	    TabulationResult<Object, CGNode, IExpressionFilter> r = solver.solve();
	    return new Result(r, (OrdinalSetMapping) expressionDomain, uncollapsed, forwardGraph);
	} catch (Exception e) {
	    throw new WalaException(e.getMessage());
	}
    }

    private void checkGraph(Graph<? extends Object> graph) {
    }

    /**
     * Adds each expression to an UnorderedDomain, which gives it an integer index. The flow
     * functions and Result cast the domain to OrdinalSetMapping to translate between filters and
     * indices.
     */
    private TabulationDomain createExpressionDomain(Set expressions) {
	UnorderedDomain result = new UnorderedDomain();
	Iterator it = expressions.iterator();
	while (it.hasNext()) {
	    result.add(it.next());
	}
	return result;
    }

    /**
     * Precompute a set of uncollapsible nodes.
     */
    private Set<CGNode> computeUncollapsibleNodes() {
	// add all nodes in the call graph for which we need the full
	// information
	Set<CGNode> directNodes = computeNodesWithInterestingExpressions();

	// slice backwards over the call graph to get all CGNodes for which
	// we cannot collapse the intraprocedural paths
	try {
	    // Slices from the direct callers. A slicing failure is treated as unreachable.
	    Set<CGNode> result = GraphSlicer.slice((Graph) cg, (Filter) new CollectionFilter(directNodes));
	    return result;
	} catch (WalaException e) {
	    Assertions.UNREACHABLE();
	    return null;
	}
    }

    /**
     * Compute the set of call graph nodes that call the callees of the expressions
     */
    private Set<CGNode> computeNodesWithInterestingExpressions() {
	HashSet<CGNode> result = HashSetFactory.make(3);
	Iterator it = expressions.iterator();
	while (it.hasNext()) {
	    // Requires every element of expressions to be a CallToMethodFilter, or the cast fails.
	    CallToMethodFilter f = (CallToMethodFilter) it.next();
	    CGNode callee = f.getCallee();
	    addCallersToSet(cg, callee, result);
	}
	return result;
    }

    private void addCallersToSet(CallGraph cg, CGNode node, Set<CGNode> set) {
	// Adds only the direct callers of node. A caller shared by several expressions is stored once.
	Iterator preds = cg.getPredNodes(node);
	while (preds.hasNext()) {
	    CGNode pred = (CGNode) preds.next();
	    set.add(pred);
	}
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Flow functions
    //
    // ///////////////////////////////////////////////////////////////////////////
    class NVBFunctionProvider implements IFlowFunctionMap {

	/**
	 * Reversed supergraph, used here only to find the procedure that owns a destination block.
	 */
	private final ISupergraph<Object, CGNode> supergraph;

	/**
	 * Forward uncollapsed graph, needed to read the actual instructions of a block.
	 */
	private final InterproceduralCFG uncollapsed;

	/**
	 * Same domain as the problem's. Iterating it visits each expression filter, and getMappedIndex
	 * gives that filter's fact number.
	 */
	private final OrdinalSetMapping<Object> domain;

	NVBFunctionProvider(ISupergraph<Object, CGNode> supergraph, InterproceduralCFG uncollapsed,
	        OrdinalSetMapping<Object> domain) {
	    this.supergraph = supergraph;
	    this.uncollapsed = uncollapsed;
	    this.domain = domain;
	}

	/**
	 * Stops at the first filter that accepts the call, which serves as a cheap test before
	 * getKilledExpressions.
	 */
	private boolean matchesAnyExpression(SSAAbstractInvokeInstruction call, CGNode node) {
	    Iterator<Object> it = domain.iterator();
	    while (it.hasNext()) {
		Object next = it.next();
		IExpressionFilter e = (IExpressionFilter) next;
		if (e.accepts(node, call)) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Collects the index of every accepting filter. For example, a call accepted by the filters at
	 * indices 1 and 3 kills {1, 3}.
	 */
	private IntSet getKilledExpressions(SSAAbstractInvokeInstruction call, CGNode node) {
	    MutableIntSet result = IntSetUtil.make();
	    Iterator<Object> it = domain.iterator();
	    while (it.hasNext()) {
		Object next = it.next();
		IExpressionFilter e = (IExpressionFilter) next;
		if (e.accepts(node, call)) {
		    result.add(domain.getMappedIndex(e));
		}
	    }
	    return result;
	}

	/**
	 * Precondition: the block's last instruction is an invoke. Anything else fails the assertion
	 * before the cast.
	 */
	private SSAAbstractInvokeInstruction getLastCallInstruction(BasicBlockInContext block) {
	    int lastIndex = block.getLastInstructionIndex();
	    ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg = uncollapsed.getCFG(block);
	    SSAInstruction[] instructions = cfg.getInstructions();
	    if (!(instructions[lastIndex] instanceof SSAAbstractInvokeInstruction)) {
		Assertions._assert(false, "unexpected " + instructions[lastIndex] + " in " + block);
	    }
	    return (SSAAbstractInvokeInstruction) instructions[lastIndex];
	}

	/**
	 * Only invocations count as expressions, so other instructions pass facts through unchanged.
	 */
	public IUnaryFlowFunction getNormalFlowFunction(Object src, Object dest) {
	    return IdentityFlowFunction.identity();
	}

	public IUnaryFlowFunction getCallFlowFunction(Object src, Object dest) {
	    return IdentityFlowFunction.identity();
	}

	/**
	 * A block destination must end in an invoke. If that call matches any expression, the facts of
	 * every matching expression are killed, so those expressions count as very busy at this call.
	 * Destinations that are not basic blocks keep every fact.
	 */
	public IFlowFunction getReturnFlowFunction(Object callBlock, Object src, Object dest) {
	    if (dest instanceof BasicBlockInContext) {
		CGNode node = supergraph.getProcOf(dest);
		SSAAbstractInvokeInstruction call = getLastCallInstruction((BasicBlockInContext) dest);
		if (matchesAnyExpression(call, node)) {
		    IntSet killedExpressions = getKilledExpressions(call, node);
		    return VectorKillFlowFunction.make(killedExpressions);
		} else {
		    return IdentityFlowFunction.identity();
		}
	    } else {
		return IdentityFlowFunction.identity();
	    }
	}

	/**
	 * Facts that cross a call site on its call-to-return edge go through
	 * RSARUniversalKillFlowFunction.kill() rather than identity.
	 */
	public IUnaryFlowFunction getCallToReturnFlowFunction(Object src, Object dest) {
	    return RSARUniversalKillFlowFunction.kill();
	}

	/**
	 * Call sites with no callee keep every fact unchanged.
	 */
	public IUnaryFlowFunction getCallNoneToReturnFlowFunction(Object src, Object dest) {
	    return IdentityFlowFunction.identity();
	}

	public IUnaryFlowFunction getCallFlowFunction(Object src, Object dest, Object ret) {
	    return IdentityFlowFunction.identity();
	}

    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // The NotVeryBusyProblem
    //
    // ///////////////////////////////////////////////////////////////////////////
    class NotVeryBusyProblem implements TabulationProblem<Object, CGNode, IExpressionFilter> {

	private final ISupergraph<Object, CGNode> supergraph;

	private final TabulationDomain domain;

	private final NVBFunctionProvider functions;

	/**
	 * Call graph nodes whose backward entry blocks seed the solve. The three-argument constructor
	 * leaves this empty.
	 */
	private final Collection<CGNode> entryCGNodes;

	NotVeryBusyProblem(Collection<CGNode> entries, ISupergraph<Object, CGNode> supergraph,
	        InterproceduralCFG uncollapsed, TabulationDomain domain) {
	    this.entryCGNodes = entries;
	    this.supergraph = supergraph;
	    this.domain = domain;
	    // The domain must be an OrdinalSetMapping, as the UnorderedDomain from
	    // createExpressionDomain is, so that the flow functions can map filters to indices.
	    this.functions = new NVBFunctionProvider(supergraph, uncollapsed, (OrdinalSetMapping) domain);
	}

	NotVeryBusyProblem(ISupergraph<Object, CGNode> supergraph, InterproceduralCFG uncollapsed,
	        TabulationDomain domain) {
	    this.entryCGNodes = Collections.emptySet();
	    this.supergraph = supergraph;
	    this.domain = domain;
	    this.functions = new NVBFunctionProvider(supergraph, uncollapsed, (OrdinalSetMapping) domain);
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

	/**
	 * Every fact starts out present, so each expression counts as not very busy until a matching
	 * call kills it. For example, a maximum index of 2 yields {0, 1, 2}.
	 */
	public IntSet getReachableOnEntry() {
	    MutableIntSet s = IntSetUtil.make();
	    // initialize to true
	    int max = domain.getMaximumIndex();
	    for (int i = 0; i <= max; i++) {
		s.add(i);
	    }
	    return s;
	}

	/**
	 * Union suits facts that mean "not very busy": at a merge, an expression stays very busy only
	 * if no incoming path still carries its fact, which matches the every-path definition.
	 */
	public IMergeFunction getMergeFunction() {
	    // null indicates union, which is what we want here ...
	    return null;
	}

	/**
	 * Seeds a zero-length path edge from each entry block to itself for every fact. For example,
	 * one node with 2 entry blocks and 3 expressions gives 6 seeds.
	 */
	public Collection<PathEdge<Object>> initialSeeds() {
	    Collection<PathEdge<Object>> edges = HashSetFactory.make();
	    for (CGNode cgn : entryCGNodes) {
		Object[] exits = supergraph.getEntriesForProcedure(cgn);
		for (int i = 0; i < exits.length; i++) {
		    for (int v = 0; v < domain.getSize(); v++) {
			edges.add(PathEdge.createPathEdge(exits[i], v, exits[i], v));
		    }
		}
	    }
	    return edges;
	}
    }

    /**
     * Result of the very busy expressions analysis
     */
    public class Result {
	/**
	 * Solver output, in which a present index means the expression is not very busy at that node.
	 */
	private final TabulationResult<Object, CGNode, IExpressionFilter> notVeryBusyResult;

	private final OrdinalSetMapping<Object> expressionDomain;

	private final InterproceduralCFG uncollapsed;

	/**
	 * Forward partially collapsed graph, consulted when a block is not in the uncollapsed graph.
	 */
	private final PartiallyCollapsedSupergraph supergraph;

	public Result(TabulationResult<Object, CGNode, IExpressionFilter> result, OrdinalSetMapping<Object> domain,
	        InterproceduralCFG uncollapsed, PartiallyCollapsedSupergraph supergraph) {
	    this.notVeryBusyResult = result;
	    this.expressionDomain = domain;
	    this.uncollapsed = uncollapsed;
	    this.supergraph = supergraph;
	}

	/**
	 * An expression is very busy after b when its index is absent from the solver result at every
	 * normal successor of b, and a block with no normal successors returns true. Example: index 2
	 * with successor results {0} and {2} returns false.
	 */
	public boolean isVeryBusyAfterNormalExit(IExpressionFilter e, CGNode node, ISSABasicBlock b /*
									         * in
									         * uncollapsed
									         * graph
									         */) {
	    int index = expressionDomain.getMappedIndex(e);
	    BasicBlockInContext<ISSABasicBlock> bbc = new BasicBlockInContext<ISSABasicBlock>(node, b);
	    if (uncollapsed.containsNode(bbc)) {
		ControlFlowGraph<SSAInstruction, ISSABasicBlock> cfg = uncollapsed.getCFG(uncollapsed.getCGNode(bbc));
		Iterator it = cfg.getNormalSuccessors(b).iterator();
		while (it.hasNext()) {
		    ISSABasicBlock s = (ISSABasicBlock) it.next();
		    IntSet sResult = notVeryBusyResult.getResult(new BasicBlockInContext<ISSABasicBlock>(node, s));
		    if (sResult.contains(index)) {
			return false;
		    }
		}

		return true;
	    } else {
		// A block outside the uncollapsed graph is answered at its procedure's entry in the
		// forward supergraph.
		Object collapsedEntry = supergraph.getEntryForProcedure(node);
		IntSet bResult = notVeryBusyResult.getResult(collapsedEntry);
		return !bResult.contains(index);
	    }

	}

	@Override
	public String toString() {
	    // Shows only the raw not-very-busy solver result, not the negated very-busy view.
	    return "notVeryBusy TabulationResult:\n " + notVeryBusyResult;
	}
    }

}
