/*
 * Finds call sites where a required follow-up call on the same object is missing, or, with
 * mustNotHappen set, where a matching follow-up call is very busy afterward. perform first scans
 * the call graph. Calls accepted by a spec's second filter become CallToMethodFilter expressions
 * keyed by receiver instance. Callees accepted by a first filter and called from application
 * classes are collected. VeryBusyExpressions then runs from the entry nodes, and computeResult
 * checks each collected call's receiver or return value against the expressions. Violations are
 * appended to a list field, and that same list is returned.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rule.util;

import com.ibm.rsaz.analysis.deepanalysis.java.util.DeepAnalysisJavaUtil;
import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.CallToMethodFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.IExpressionFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustHappenAfterSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustInvokeOnReceiver;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustInvokeOnResult;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.VeryBusyExpressions;
import com.ibm.wala.cast.loader.AstMethod;
import com.ibm.wala.cast.tree.CAstSourcePositionMap;
import com.ibm.wala.cast.tree.impl.LineNumberPosition;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.propagation.InstanceKey;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.intset.OrdinalSet;
import com.ibm.wala.util.warnings.WalaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * RSAR specific MustHappenAfter rule adapter
 * 
 */
public class RSARMustHappenAfter {

  // the points-to analysis must have been obtained using the same call
  // graph
  private final PointerAnalysis pointerAnalysis;

  private final CallGraph cg;
  private final Set<MustHappenAfterSpecification> specs;
  /**
   * When true, records calls after which a matching expression is very busy, instead of calls
   * after which none is.
   */
  private final boolean mustNotHappen;
  /**
   * Appended to by recordViolation and handed back directly by computeResult, so the same site and
   * instance can appear more than once, once per basic block or accepting spec.
   */
  private List<Violation> violations = new ArrayList<Violation>(5);

  /**
   * Uses must-happen mode: mustNotHappen is false.
   */
  public RSARMustHappenAfter(Set<MustHappenAfterSpecification> specs, CallGraph cg, PointerAnalysis pointerAnalysis) {
    this.pointerAnalysis = pointerAnalysis;
    this.cg = cg;
    this.specs = specs;
    this.mustNotHappen = false;
  }

  public RSARMustHappenAfter(Set<MustHappenAfterSpecification> specs, CallGraph cg, PointerAnalysis pointerAnalysis, boolean mustNotHappen) {
    this.pointerAnalysis = pointerAnalysis;
    this.cg = cg;
    this.specs = specs;
    this.mustNotHappen = mustNotHappen;
  }

  /**
   * Generate the set of "interesting expressions" to track.
   * 
   * @param cg The CallGraph
   * @param callees collects the callees accepted as a source by some spec
   *          and called from application code
   * 
   * @return a set of filters to be used by VeryBusyExpressions
   */
  private Set<IExpressionFilter> computeInterestingExpressions(CallGraph cg, Set<CGNode> callees) {
    Set<IExpressionFilter> result = HashSetFactory.make();
    for (Iterator<CGNode> it = cg.iterator(); it.hasNext();) {
      CGNode n = it.next();
      for (Iterator<? extends CGNode> targets = cg.getSuccNodes(n); targets.hasNext();) {
        CGNode callee = targets.next();
        // Passing false selects the second filter, which marks the follow-up calls. One filter is
        // made per points-to instance of the receiver, so a receiver that may point to two objects
        // yields two filters.
        if (anySpecAccepts(specs, callee, false)) {
          IR ir = n.getIR();
          for (Iterator<CallSiteReference> sites = cg.getPossibleSites(n, callee); sites.hasNext();) {
            SSAAbstractInvokeInstruction[] calls = ir.getCalls(sites.next());
            for (int i = 0; i < calls.length; i++) {
              for (Iterator<InstanceKey> instances = getPointsToSetForReceiver(n, calls[i]).iterator(); instances.hasNext();) {
                result.add(new CallToMethodFilter(cg, instances.next(), callee, pointerAnalysis));
              }
            }
          }
        } else if (anySpecAccepts(specs, callee, true)) {
          // First-filter callees are kept only when the caller's class maps to a resource and is
          // loaded by the application loader. Because of the else, a callee accepted by both
          // filters is tracked only as an expression, never as a source.
          if(DeepAnalysisJavaUtil.findIResource(n.getMethod().getDeclaringClass()) != null) {
        	  //only application code
          if( n.getMethod().getDeclaringClass().getClassLoader().getReference().equals(ClassLoaderReference.Application))
           callees.add(callee);
          }
        }
      }
    }
    return result;
  }

  /**
   * Looks up the abstract objects the invoke's receiver value may point to within caller n.
   */
  private OrdinalSet<InstanceKey> getPointsToSetForReceiver(CGNode n, SSAAbstractInvokeInstruction call) {
    return pointerAnalysis.getPointsToSet(pointerAnalysis.getHeapModel().getPointerKeyForLocal(n, call.getReceiver()));
  }

  /**
   * Looks up the abstract objects the value defined by the call may point to, for specs on a
   * call's result.
   */
  private OrdinalSet<InstanceKey> getPointsToSetForReturnValue(CGNode n, SSAAbstractInvokeInstruction call) {
    return pointerAnalysis.getPointsToSet(pointerAnalysis.getHeapModel().getPointerKeyForLocal(n, call.getDef()));
  }

  /**
   * Passing true checks the first filter and false the second; the loop returns on the first spec
   * that accepts.
   */
  private boolean anySpecAccepts(Set<MustHappenAfterSpecification> specs, CGNode callee, boolean source) {
    for (Iterator<MustHappenAfterSpecification> it = specs.iterator(); it.hasNext();) {
      MustHappenAfterSpecification s = it.next();
      IMethodFilter target = source ? s.getFirstFilter() : s.getSecondFilter();
      if (target.accepts(callee.getMethod()))
        return true;
    }
    return false;
  }

  /**
   * 
   * @param specs specs to examine
   * @param callee node to check specs for
   * @param source whether to consider the first filter (if true) or second
   *          filter (if false)
   * @return an iterator over the specs whose chosen filter accepts the callee
   */
  private Iterator<MustHappenAfterSpecification> getAcceptingSpecs(Set<MustHappenAfterSpecification> specs, CGNode callee, boolean source) {
    // Unlike anySpecAccepts, keeps every accepting spec, so one callee can be checked against
    // several specs.
    HashSet<MustHappenAfterSpecification> result = HashSetFactory.make(2);
    for (Iterator<MustHappenAfterSpecification> it = specs.iterator(); it.hasNext();) {
      MustHappenAfterSpecification s = it.next();
      IMethodFilter target = source ? s.getFirstFilter() : s.getSecondFilter();
      if (target.accepts(callee.getMethod()))
        result.add(s);
    }
    return result.iterator();
  }

  public Collection<Violation> perform(Collection<CGNode> entries) throws WalaException {
    Set<CGNode> callees = new HashSet<CGNode>(5);
    Set<IExpressionFilter> interestingExpressions = computeInterestingExpressions(cg, callees);
    // With no source calls from application code there is nothing to check, so the data-flow pass
    // is skipped and an empty immutable set is returned.
    if (callees.size() == 0) {
      return Collections.emptySet();
    }
    VeryBusyExpressions vb = new VeryBusyExpressions(interestingExpressions, cg);
    // vb.perform must run before computeResult, which queries its result per block.
    return computeResult(interestingExpressions, callees, vb.perform(entries));
  }

  private Collection<Violation> computeResult(Set<IExpressionFilter> veryBusyExpressions, Set<CGNode> callees, VeryBusyExpressions.Result result) {
    // Check "MustInvokeOn" specifications violated by calls whose
    // matching expression isn't very busy
    for (Iterator<CGNode> it = cg.iterator(); it.hasNext();) {
      CGNode n = it.next();
      IR ir = n.getIR();
      for (Iterator<CGNode> calleeIterator = callees.iterator(); calleeIterator.hasNext();) {
        CGNode callee = calleeIterator.next();
        for (Iterator<MustHappenAfterSpecification> it2 = getAcceptingSpecs(specs, callee, true); it2.hasNext();) {
          MustHappenAfterSpecification spec = it2.next();
          // getPossibleSites yields nothing when n never calls this callee, so such node and
          // callee pairs do no work.
          for (Iterator<CallSiteReference> sites = cg.getPossibleSites(n, callee); sites.hasNext();) {
            CallSiteReference site = sites.next();
            SSAAbstractInvokeInstruction[] calls = ir.getCalls(site);
            for (int i = 0; i < calls.length; i++) {
              OrdinalSet<InstanceKey> pointsTo = OrdinalSet.empty();
              // MustInvokeOnResult tracks the object the call returns, and MustInvokeOnReceiver
              // tracks the object it was invoked on. Any other spec type stops at
              // Assertions.UNREACHABLE.
              if (spec instanceof MustInvokeOnResult) {
                pointsTo = getPointsToSetForReturnValue(n, calls[i]);
              } else if (spec instanceof MustInvokeOnReceiver) {
                pointsTo = getPointsToSetForReceiver(n, calls[i]);
              } else {
                Assertions.UNREACHABLE(spec.getClass().toString());
              }

              for (Iterator<InstanceKey> instances = pointsTo.iterator(); instances.hasNext();) {
                InstanceKey inst = instances.next();
                Set<IExpressionFilter> matches = getMatchingExpressions(veryBusyExpressions, inst, spec);
                // If no follow-up call ever targets inst, must-happen mode records a violation
                // outright. In must-not-happen mode nothing can follow, so the call passes.
                if (matches.isEmpty()) {
                  if (!mustNotHappen) {
                    recordViolation(spec, n, site, inst);
                  }
                } else {
                  // Each block the site maps to is checked on its own, so one site can be recorded
                  // several times. For example, with mustNotHappen false and no match very busy,
                  // false == false records a violation.
                  ISSABasicBlock[] blocks = ir.getBasicBlocksForCall(site);
                  for (int j = 0; j < blocks.length; j++) {
                    // Equality folds both modes: a must-happen violation when not very busy, a
                    // must-not-happen violation when very busy. Any method the second filter
                    // accepts counts.
                    boolean veryBusy = false;
                    for (IExpressionFilter match : matches)
                      veryBusy |= result.isVeryBusyAfterNormalExit(match, n, blocks[j]);
                    if (mustNotHappen == veryBusy) {
                      recordViolation(spec, n, site, inst);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return violations;
  }

  /**
   * Assumes every expression is a CallToMethodFilter, as built by computeInterestingExpressions;
   * returns all whose callee passes this spec's second filter and whose receiver is inst.
   */
  private Set<IExpressionFilter> getMatchingExpressions(Set<IExpressionFilter> expressions, InstanceKey inst, MustHappenAfterSpecification s) {
    Set<IExpressionFilter> result = HashSetFactory.make();
    for (Iterator<IExpressionFilter> it = expressions.iterator(); it.hasNext();) {
      CallToMethodFilter f = (CallToMethodFilter) it.next();
      IMethodFilter imf = s.getSecondFilter();
      if (!imf.accepts(f.getCallee().getMethod()))
        continue;
      // Receivers are compared by InstanceKey equality, so only expressions built for the same
      // abstract object match.
      if (f.getReceiver().equals(inst))
        result.add(f);
    }
    return result;
  }

  /**
   * The spec is not stored, so two specs flagging the same node, site and instance give equal
   * Violation objects.
   */
  private void recordViolation(MustHappenAfterSpecification s, CGNode n, CallSiteReference site, InstanceKey inst) {
    violations.add(new Violation(n, site, inst));
  }

  /**
   * A flagged call: the caller node, the call site and the abstract object involved.
   */
  public class Violation {
    private final CGNode node;
    private final CallSiteReference site;
    private final InstanceKey instance;

    Violation(CGNode n, CallSiteReference site, InstanceKey instance) {
      this.node = n;
      this.site = site;
      this.instance = instance;
    }

    public boolean equals(Object arg0) {
      // Requires the same runtime class, then equal node, site and instance.
      if (arg0 != null && getClass().equals(arg0.getClass())) {
        Violation other = ((Violation) arg0);
        if (node.equals(other.node) && site.equals(other.site) && instance.equals(other.instance))
          return true;
        else
          return false;
      } else
        return false;
    }

    public int hashCode() {
      // Combines the three field hashes with distinct multipliers, using the same fields as equals
      // so the two stay consistent.
      return node.hashCode() + (6373 * site.hashCode()) + (6379 * instance.hashCode());
    }

    public String toString() {
      return new StringBuilder("[").append(node).append(",").append(site).append(",").append(instance).append("]").toString();
    }

    /**
     * 
     * @return The offending CGNode
     */
    public CGNode getNode() {
      return node;
    }

    public int getLineNumber() throws InvalidClassFileException {
      // Maps the call site's program counter to a line in the caller's method.
      return node.getMethod().getLineNumber(site.getProgramCounter());
    }

    public CAstSourcePositionMap.Position getPosition() throws InvalidClassFileException {
      // Source-level AstMethods give a full source position. Other methods get a
      // LineNumberPosition that has only the line number, with null for its first two arguments.
      if (node.getMethod() instanceof AstMethod)
        return ((AstMethod) node.getMethod()).getSourcePosition(site.getProgramCounter());
      else
        return new LineNumberPosition(null,
                                      null,
                                      node.getMethod().getLineNumber(site.getProgramCounter()));
    }
  }
}
