package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.wala.cfg.ControlFlowGraph;
import com.ibm.wala.dataflow.IFDS.BackwardsSupergraph;
import com.ibm.wala.dataflow.IFDS.IFlowFunction;
import com.ibm.wala.dataflow.IFDS.IFlowFunctionMap;
import com.ibm.wala.dataflow.IFDS.IMergeFunction;
import com.ibm.wala.dataflow.IFDS.ISupergraph;
import com.ibm.wala.dataflow.IFDS.IUnaryFlowFunction;
import com.ibm.wala.dataflow.IFDS.IdentityFlowFunction;
import com.ibm.wala.dataflow.IFDS.PartiallyCollapsedSupergraph;
import com.ibm.wala.dataflow.IFDS.TabulationDomain;
import com.ibm.wala.dataflow.IFDS.TabulationProblem;
import com.ibm.wala.dataflow.IFDS.TabulationResult;
import com.ibm.wala.dataflow.IFDS.TabulationSolver;
import com.ibm.wala.dataflow.IFDS.UniversalKillFlowFunction;
import com.ibm.wala.dataflow.IFDS.UnorderedDomain;
import com.ibm.wala.dataflow.IFDS.VectorKillFlowFunction;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.cfg.BasicBlockInContext;
import com.ibm.wala.ipa.cfg.InterproceduralCFG;
import com.ibm.wala.shrikeBT.IInstruction;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.util.CollectionFilter;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Calculate the "very busy expressions" as an IFDS problem over a backwards, partially collapsed
 * interprocedural CFG.
 * 
 *         <p>
 *         The <em>very busy expressions</em> analysis find expressions expr such that on any program paths from a program point,
 *         the first occurrence of an expression is the expression expr itself. 
 * 
 *         <h1>Representing specific expressions: </h1>
 * 
 *         In an IFDS analysis we need to represent expressions as simple objects. To do this in a generic
 *         way we isolate rules for representing and recognizing an expression via the IExpressionFilter interface.
 */

public class VeryBusyExpressions {
  private final CallGraph cg;
  private final Set expressions;
  private final Collection<CGNode> entrypoints;

  private static final int DEBUG_LEVEL = 0;

  /**
   * @param expressions
   *          the expression filters to analyze
   * @param cg
   *          callGraph for the expression fact
   */
  public VeryBusyExpressions(Set expressions, CallGraph cg) {
    this.cg = cg;
    this.expressions = expressions;
    // Entry points are captured once, when the analysis is constructed.
    this.entrypoints = cg.getEntrypointNodes();
  }

  /**
   * Compute a collection of very busy expressions and return the result object which can answer questions about specific
   * expressions.
   * 
   * @throws WalaException
   */
  public Result perform() throws WalaException {
    TabulationDomain expressionDomain = createExpressionDomain(expressions);
    Set<CGNode> noCollapse = computeUncollapsibleNodes();
    PartiallyCollapsedSupergraph forwardGraph = new PartiallyCollapsedSupergraph(cg, noCollapse);
    InterproceduralCFG uncollapsed = forwardGraph.getUncollapsedGraph();
    // checkGraph currently does nothing, so these three calls have no effect on the result.
    checkGraph(forwardGraph);
    checkGraph(uncollapsed);
    BackwardsSupergraph<Object, CGNode> supergraph = BackwardsSupergraph.make(forwardGraph);
    checkGraph(supergraph);
    TabulationSolver<Object, CGNode> solver = TabulationSolver.make(new NotVeryBusyProblem(supergraph, uncollapsed,
        expressionDomain));
    try {
      // The no-argument solve seeds facts from getReachableOnEntry at the solver's default
      // entries.
      TabulationResult<Object, CGNode> r = solver.solve();
      // The domain is an UnorderedDomain, which is why the casts to OrdinalSetMapping hold.
      return new Result(r, (OrdinalSetMapping) expressionDomain, uncollapsed, forwardGraph);
    } catch (Exception e) {
      // Only the message is kept; the original exception and its stack trace are dropped.
      throw new WalaException(e.getMessage());
    }
  }

  /**
   * Compute a collection of very busy expressions and return the result object which can answer questions about specific
   * expressions.
   * 
   * @throws WalaException
   */
  public Result perform(Collection<CGNode> entries) throws WalaException {
    TabulationDomain expressionDomain = createExpressionDomain(expressions);
    Set<CGNode> noCollapse = computeUncollapsibleNodes();
    PartiallyCollapsedSupergraph forwardGraph = new PartiallyCollapsedSupergraph(cg, noCollapse);
    InterproceduralCFG uncollapsed = forwardGraph.getUncollapsedGraph();
    BackwardsSupergraph<Object, CGNode> supergraph = BackwardsSupergraph.make(forwardGraph);
    TabulationSolver<Object, CGNode> solver = TabulationSolver.make(new NotVeryBusyProblem(supergraph, uncollapsed,
        expressionDomain));
    try {
      // Here the solver is seeded at the given entry nodes with the expression set itself, rather
      // than from getReachableOnEntry.
      TabulationResult<Object, CGNode> r = solver.solve(entries, expressions);
      return new Result(r, (OrdinalSetMapping) expressionDomain, uncollapsed, forwardGraph);
    } catch (Exception e) {
      throw new WalaException(e.getMessage());
    }
  }

  private void checkGraph(Graph<? extends Object> G) {
  }

  /**
   * create the domain of possible Very-Busy expressions. Expressions are the filter objects which decide if a particular
   * SSAInstruction matches an expression.
   */
  private TabulationDomain createExpressionDomain(Set expressions) {
    UnorderedDomain result = new UnorderedDomain();
    result.add(TabulationSolver.DUMMY_ZERO);
    Iterator it = expressions.iterator();
    while (it.hasNext())
      result.add(it.next());
    return result;
  }

  /**
   * return the set of nodes that must not be collapsed in the supergraph. We first compute what nodes could contain the
   * specified expressions, the "direct" nodes. The uncollapsible nodes are the transitive preds of the direct nodes.
   */
  private Set<CGNode> computeUncollapsibleNodes() {
    Set<CGNode> directNodes = computeNodesWithInterestingExpressions();
    try {
      // The slice keeps the direct nodes and everything in the call graph that can reach them.
      Set<CGNode> result = GraphSlicer.slice(cg, new CollectionFilter<CGNode>(directNodes));
      return result;
    } catch (WalaException e) {
      // A WalaException from slicing is treated as impossible here.
      Assertions.UNREACHABLE();
      return null;
    }
  }

  /**
   * for each expression, add the callers of its callee to the set of "direct" nodes, i.e. the nodes that directly
   * contain the expressions of interest.
   */
  private Set<CGNode> computeNodesWithInterestingExpressions() {
    // The direct nodes are the callers of each filter's callee, not the callee itself.
    HashSet<CGNode> result = HashSetFactory.make(3);
    Iterator it = expressions.iterator();
    while (it.hasNext()) {
      CallToMethodFilter f = (CallToMethodFilter) it.next();
      CGNode callee = f.getCallee();
      addCallersToSet(cg, callee, result);
    }
    return result;

  }

  private void addCallersToSet(CallGraph cg, CGNode n, Set<CGNode> nodes) {
    Iterator preds = cg.getPredNodes(n);
    while (preds.hasNext()) {
      CGNode pred = (CGNode) preds.next();
      nodes.add(pred);
    }
  }

  /**
   * Tracks facts meaning "not very busy" over the backwards supergraph; Result inverts them to
   * answer the very-busy question.
   */
  class NotVeryBusyProblem implements TabulationProblem<Object, CGNode> {
    /**
     * Underlying tabulation graph
     */
    private final ISupergraph<Object, CGNode> supergraph;

    /**
     * Dataflow domain.
     */
    private final TabulationDomain domain;

    /**
     * Object that provides the flow functions.
     */
    private final NVBFunctionProvider functions;

    NotVeryBusyProblem(ISupergraph<Object, CGNode> supergraph, InterproceduralCFG uncollapsed, TabulationDomain domain) {
      this.supergraph = supergraph;
      this.domain = domain;
      functions = new NVBFunctionProvider(supergraph, uncollapsed, (OrdinalSetMapping) domain);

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
     * every fact in the domain is reachable on entry
     */
    public IntSet getReachableOnEntry() {
      MutableIntSet s = IntSetUtil.make();
      int max = domain.getMaximumIndex();
      for (int i = 0; i <= max; i++) {
        s.add(i);
      }
      return s;
    }

    /**
     * No merge function is supplied to the solver; facts from joining paths are unioned.
     */
    public IMergeFunction getMergeFunction() {
      return null;
    }

  }

  /**
   * Provider for the functions F which map a set X of dataflow facts to another set of dataflow facts. For the
   * very-busy-expressions problem, the lattice is the powerset of expressions. The flow function creator returns flow
   * functions kill or pass.
   */
  class NVBFunctionProvider implements IFlowFunctionMap {
    private final ISupergraph<Object, CGNode> supergraph;

    private final InterproceduralCFG uncollapsed;

    private final OrdinalSetMapping<Object> domain;

    NVBFunctionProvider(ISupergraph<Object, CGNode> supergraph, InterproceduralCFG uncollapsed,
        OrdinalSetMapping<Object> domain) {

      this.supergraph = supergraph;
      this.uncollapsed = uncollapsed;
      this.domain = domain;
    }

    /**
     * return true iff the instruction matches any expression in the universe
     */
    private boolean matchesAnyExpression(SSAAbstractInvokeInstruction call, CGNode node) {
      Iterator<Object> it = domain.iterator();
      while (it.hasNext()) {
        Object next =  it.next();
        if ( next.equals(TabulationSolver.DUMMY_ZERO) )
          continue;
        IExpressionFilter e = (IExpressionFilter) next;
        if (e.accepts(node, call)) {
          return true;
        }
      }
      return false;
    }

    /**
     * @param call
     *          an invocation instruction
     * @return the set of expressions that are killed by this call instruction.
     */
    private IntSet getKilledExpressions(SSAAbstractInvokeInstruction call, CGNode node) {
      MutableIntSet result = IntSetUtil.make();
      Iterator<Object> it = domain.iterator();
      while (it.hasNext()) {
         Object next =  it.next();
        if ( next.equals(TabulationSolver.DUMMY_ZERO) )
          continue;

        IExpressionFilter e = (IExpressionFilter) next;
        if (e.accepts(node, call)) {
          result.add(domain.getMappedIndex(e));
        }
      }
      return result;
    }

    /**
     * get the last instruction in the given block, which must be a call instruction
     */
    private SSAAbstractInvokeInstruction getLastCallInstruction(BasicBlockInContext block) {
      int lastIndex = block.getLastInstructionIndex();
      ControlFlowGraph cfg = uncollapsed.getCFG(block);
      IInstruction[] instructions = cfg.getInstructions();
      return (SSAAbstractInvokeInstruction) instructions[lastIndex];
    }

    public IUnaryFlowFunction getNormalFlowFunction(Object src, Object dest) {
      return IdentityFlowFunction.identity();
    }

    public IUnaryFlowFunction getCallFlowFunction(Object src, Object dest) {
      return IdentityFlowFunction.identity();
    }

    /**
     * Kills the expressions matched by the call that ends the destination block; otherwise passes all facts.
     */
    public IFlowFunction getReturnFlowFunction(Object callBlock, Object src, Object dest) {
      if (dest instanceof BasicBlockInContext) {

        CGNode node = supergraph.getProcOf(dest);
        SSAAbstractInvokeInstruction call = getLastCallInstruction((BasicBlockInContext) dest);

        // Runs on the backwards graph, so dest is the block that ends with the call site;
        // getLastCallInstruction casts its last instruction to an invoke, which holds only when
        // dest really ends in a call.
        if (matchesAnyExpression(call, node)) {
          // kill expressions in domain that match this callsite
          IntSet killedExpressions = getKilledExpressions(call, node);
          return VectorKillFlowFunction.make(killedExpressions);
        } else {
          // no expressions are killed
          return IdentityFlowFunction.identity();
        }
      } else {
        return IdentityFlowFunction.identity();
      }
    }

    /**
     * Every fact is killed on the call-to-return edge, so facts reach the caller only through the
     * callee and the return flow function above.
     */
    public IUnaryFlowFunction getCallToReturnFlowFunction(Object src, Object dest) {
      return UniversalKillFlowFunction.kill();
    }

    public IUnaryFlowFunction getCallNoneToReturnFlowFunction(Object src, Object dest) {
      return IdentityFlowFunction.identity();
    }

  }

  public class Result {
    private final TabulationResult<Object, CGNode> notVeryBusyResult;

    private final OrdinalSetMapping<Object> expressionDomain;

    private final InterproceduralCFG uncollapsed;

    private final PartiallyCollapsedSupergraph supergraph;

    public Result(TabulationResult<Object, CGNode> r, OrdinalSetMapping<Object> expressionDomain,
        InterproceduralCFG uncollapsed, PartiallyCollapsedSupergraph supergraph) {
      this.notVeryBusyResult = r;
      this.expressionDomain = expressionDomain;
      this.uncollapsed = uncollapsed;
      this.supergraph = supergraph;
    }

    /**
     * return true IFF expression e is Very-Busy after the normal exit of basic block b in CGNode of method node
     */
    public boolean isVeryBusyAfterNormalExit(IExpressionFilter e, CGNode node, ISSABasicBlock b) {
      int index = expressionDomain.getMappedIndex(e);
      // A fresh BasicBlockInContext is built for lookup, so the solver must compare blocks by node
      // and block rather than by identity for this to find results.
      BasicBlockInContext<ISSABasicBlock> bbc = new BasicBlockInContext(node, b);
      // Blocks of collapsed procedures do not appear in the uncollapsed graph; those are answered
      // from the collapsed entry below.
      if (uncollapsed.containsNode(bbc)) {
        ControlFlowGraph<ISSABasicBlock> cfg = uncollapsed.getCFG(uncollapsed.getCGNode(bbc));

        Iterator it = cfg.getNormalSuccessors(b).iterator();
        while (it.hasNext()) {
          ISSABasicBlock succ = (ISSABasicBlock) it.next();
          IntSet sResult = notVeryBusyResult.getResult(new BasicBlockInContext(node, succ));
          // Any one normal successor where the expression is still not very busy makes it not very
          // busy after b; it is very busy only if it is absent from all successors, and also when
          // b has no normal successors.
          if (sResult.contains(index)) {
            return false;
          }
        }
        return true;
      } else {
        // A collapsed procedure is represented by a single node, so the same answer is given for
        // every block b in it.
        Object collapsedEntry = supergraph.getEntryForProcedure(node);
        IntSet bResult = notVeryBusyResult.getResult(collapsedEntry);
        if (!bResult.contains(index)) {
          return true;
        } else {
          return false;
        }
      }
    }

    @Override
    public String toString() {
      return new StringBuilder("notVeryBusy TabulationResult:\n ").append(notVeryBusyResult).toString();
    }

  }

}
