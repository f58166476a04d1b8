package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.wala.cast.loader.AstMethod;
import com.ibm.wala.cast.tree.CAstSourcePositionMap;
import com.ibm.wala.cast.tree.impl.LineNumberPosition;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.propagation.InstanceKey;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.ipa.callgraph.propagation.PointerKey;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.ISSABasicBlock;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.MapUtil;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.intset.OrdinalSet;
import com.ibm.wala.util.warnings.WalaException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * has a set of specifications ("a happens before b")
 * 
 * get a certain set of interesting expressions (filters) by
 * - looking for methods that match a "b"
 * - taking all invocations that match such a method
 * - for each such call, it looks at the instances of the receiver type on which
 *   this method is called; for each instance, you have a filter, saying in other words: whenever this method is called
 *   with this receiver, this filter accepts.
 * 
 *   these filters now define a set of expressions
 *   
 * compute the set of very busy expressions for those filters
 * 
 * search the calls to "a" methods
 * 
 * if you found one, check whether the respective instance key is very busy 
 *  
 * @see VeryBusyExpressions
 */
public class MustHappenAfter {
	// constants to trigger debug output
	private static final int DEBUG_LEVEL = 0;

	private final PointerAnalysis pointerAnalysis;

	private final CallGraph cg;

	/**
	 * Raw set; elements are cast to MustHappenAfterSpecification, and computeResult requires each
	 * to be MustInvokeOnResult or MustInvokeOnReceiver.
	 */
	private final Set specs;
	
	/**
	 * When true the check is inverted: a violation is reported where the expression is very busy,
	 * and instances with no matching expression are not reported.
	 */
	private final boolean mustNotHappen;

	/**
	 * @param specs
	 *            a Set of MustHappenAfter Specifications
	 */
	public MustHappenAfter(Set specs, CallGraph cg, PointerAnalysis pointerAnalysis) {
		this.pointerAnalysis = pointerAnalysis;
		this.cg = cg;
		this.specs = specs;
		this.mustNotHappen = false;
	}
	
	public MustHappenAfter(Set specs, CallGraph cg, PointerAnalysis pointerAnalysis, boolean mustNotHappen) {
		this.pointerAnalysis = pointerAnalysis;
		this.cg = cg;
		this.specs = specs;
		this.mustNotHappen = mustNotHappen;
	}

	/**
	 * 
	 * @param specs:
	 *            a set consisting of MustHappenAfterSpecification
	 * @param source
	 *            true denotes computation of the first components (i.e. "a" methods); false denotes second components
	 *            (i.e. "b")
	 */
	private Set<IExpressionFilter> computeInterestingExpressions(Set specs, CallGraph cg, boolean source) {
		Set<IExpressionFilter> result = HashSetFactory.make();
		for (Iterator it = cg.iterator(); it.hasNext();) {
			CGNode n = (CGNode) it.next();

			// Fetches the caller's IR lazily, only once a successor matches, so nodes with no
			// interesting callees never build IR.
			boolean irNotFetched = true;
			IR ir = null;
			for (Iterator targets = cg.getSuccNodes(n); targets.hasNext();) {
				CGNode callee = (CGNode) targets.next();
				if (anySpecAccepts(specs, callee, source)) {

					if (irNotFetched) {
						ir = getIR(n);
						irNotFetched = false;
					}
					// we found a method that's interesting.
					// loop over all call sites
					for (Iterator sites = cg.getPossibleSites(n, callee); sites.hasNext();) {
						CallSiteReference site = (CallSiteReference) sites.next();

						// One call site can map to several invoke instructions, so every one is
						// examined.
						SSAAbstractInvokeInstruction[] calls = ir.getCalls(site);
						for (int i = 0; i < calls.length; i++) {

							// Always uses the receiver here, even for MustInvokeOnResult rules
							// whose source side uses the return value.
							OrdinalSet pointsTo = getPointsToSetForReceiver(n, ir, calls[i]);

							for (Iterator instances = pointsTo.iterator(); instances.hasNext();) {
								InstanceKey inst = (InstanceKey) instances.next();
								
								result.add(new CallToMethodFilter(cg, inst, callee, pointerAnalysis));
							}
						}
					}
				}
			}
		}
		return result;
	}

	private IR getIR(CGNode n) {
		return n.getIR();
	}

	private OrdinalSet getPointsToSetForReceiver(CGNode n, IR ir, SSAAbstractInvokeInstruction call) {
		int recv = call.getReceiver();
		PointerKey p = pointerAnalysis.getHeapModel().getPointerKeyForLocal(n, recv);
		OrdinalSet pointsTo = pointerAnalysis.getPointsToSet(p);
		return pointsTo;
	}

	private OrdinalSet getPointsToSetForReturnValue(CGNode n, IR ir, SSAAbstractInvokeInstruction call) {
		int recv = call.getDef();
		PointerKey p = pointerAnalysis.getHeapModel().getPointerKeyForLocal(n, recv);
		OrdinalSet pointsTo = pointerAnalysis.getPointsToSet(p);
		return pointsTo;
	}

	/**
	 * @param specs
	 * @param callee
	 * @param source
	 *            if true, look in the source component; otherwise search the target component
	 */
	private boolean anySpecAccepts(Set specs, CGNode callee, boolean source) {
		for (Iterator it = specs.iterator(); it.hasNext();) {
			MustHappenAfterSpecification s = (MustHappenAfterSpecification) it.next();
			IMethodFilter target = source?s.getFirstFilter():s.getSecondFilter();
			IMethod t = callee.getMethod();
			if (target.accepts(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param specs
	 * @param callee
	 * @param source
	 *            if true, look in the source component; otherwise search the target component
	 */
	private Iterator<MustHappenAfterSpecification> getAcceptingSpecs(Set specs, CGNode callee, boolean source) {
		// Sized for two, assuming few specifications match a given callee.
		HashSet<MustHappenAfterSpecification> result = HashSetFactory.make(2);
		for (Iterator it = specs.iterator(); it.hasNext();) {
			MustHappenAfterSpecification s = (MustHappenAfterSpecification) it.next();
			IMethodFilter target = source?s.getFirstFilter():s.getSecondFilter();
			IMethod t = callee.getMethod();
			if (target.accepts(t)) {
				result.add(s);
			} 
			
		}
		return result.iterator();
	}

	public Result perform() throws WalaException {
		// Interesting expressions come from the second filters ("b"); the source side is matched
		// later in computeResult.
		Set interestingExpressions = computeInterestingExpressions(specs, cg, false);
		VeryBusyExpressions vb = new VeryBusyExpressions(interestingExpressions, cg);
		Result result;
		
		VeryBusyExpressions.Result r = vb.perform();
		result = computeResult(interestingExpressions, r);

		return result;
	}

	/**
	 * @param veryBusyExpressions a Set of IExpressionFilter
	 * @param vbResult
	 */
	private Result computeResult(Set veryBusyExpressions, VeryBusyExpressions.Result vbResult) {

		/**
		 * supplies the instances a rule refers to: the receiver or the return value of the call
		 */
		abstract class InterestingInstanceProvider {
			abstract OrdinalSet getInterestingInstances(SSAAbstractInvokeInstruction p);
		}
		
		Result result = new Result();

		for (Iterator it = cg.iterator(); it.hasNext();) {
			final CGNode n = (CGNode) it.next();
			final IR ir = getIR(n);

			for (Iterator targets = cg.getSuccNodes(n); targets.hasNext();) {
				final CGNode callee = (CGNode) targets.next();
				if (anySpecAccepts(specs, callee, true)) {
					for (Iterator<MustHappenAfterSpecification> it2 = getAcceptingSpecs(specs, callee, true); it2.hasNext();) {
						MustHappenAfterSpecification spec = it2.next();
						InterestingInstanceProvider iip = null;
						if (spec instanceof MustInvokeOnResult) {
							// Fails hard at analysis time if a MustInvokeOnResult source returns
							// void, because there is no result value to track.
							Assertions.productionAssertion(!callee.getMethod().getReference().getReturnType().equals(TypeReference.Void), "invalid MustInvokeOnResult rule: the source method must not return void: " + callee.getMethod().getReference());
							iip = new InterestingInstanceProvider() {
								OrdinalSet getInterestingInstances(SSAAbstractInvokeInstruction call) {
									return getPointsToSetForReturnValue(n, ir, call);
								}
							};
						} else if (spec instanceof MustInvokeOnReceiver) {
							iip = new InterestingInstanceProvider() {
								OrdinalSet getInterestingInstances(SSAAbstractInvokeInstruction call) {
									return getPointsToSetForReceiver(n, ir, call);
								}
							};
						} else {
							// Any other specification kind stops the analysis; iip would otherwise
							// remain null.
							Assertions.UNREACHABLE(spec.getClass().toString());
						}

						for (Iterator sites = cg.getPossibleSites(n, callee); sites.hasNext();) {
							CallSiteReference site = (CallSiteReference) sites.next();

							SSAAbstractInvokeInstruction[] calls = ir.getCalls(site);
							for (int i = 0; i < calls.length; i++) {

								OrdinalSet pointsTo = iip.getInterestingInstances(calls[i]);

								for (Iterator instances = pointsTo.iterator(); instances.hasNext();) {
									InstanceKey inst = (InstanceKey) instances.next();

									Set<IExpressionFilter> matches = getMatchingExpressions(veryBusyExpressions, inst, spec);
									// No second-filter call ever sees this instance as receiver,
									// so the required call can never happen on it.
									if (matches.isEmpty()) {
										// no matching expression exists for this instance
										if (!mustNotHappen) {
											result.recordViolation(spec, n, site, inst);	
										}
										continue;
									} else {
										// A call can span several basic blocks; each is tested,
										// and Violation equality keeps repeats from being counted
										// twice.
										ISSABasicBlock[] blocks = ir.getBasicBlocksForCall(site);
										for (int j = 0; j < blocks.length; j++) {
											// Without mustNotHappen, not very busy after normal
											// exit means some path skips the required call; with
											// it, very busy means the forbidden call always
											// follows. Any method the second filter accepts counts.
											boolean veryBusy = false;
											for (IExpressionFilter match : matches) {
												veryBusy |= vbResult.isVeryBusyAfterNormalExit(match, n, blocks[j]);
											}
											if (mustNotHappen == veryBusy) {
												result.recordViolation(spec, n, site, inst);	
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * @param expressions
	 *            Set of IExpressionFilter
	 * @param inst
	 * @param s
	 */
	private Set<IExpressionFilter> getMatchingExpressions(Set expressions, InstanceKey inst, MustHappenAfterSpecification s) {
		// Returns every filter whose callee satisfies the spec's second filter and whose
		// receiver equals inst, empty if none; every element must be a CallToMethodFilter.
		Set<IExpressionFilter> result = HashSetFactory.make();
		for (Iterator it = expressions.iterator(); it.hasNext();) {
			CallToMethodFilter f = (CallToMethodFilter) it.next();
			IMethodFilter imf = s.getSecondFilter();
			if (imf.accepts(f.getCallee().getMethod()) && f.getReceiver().equals(inst)) {
				result.add(f);
			}
		}
		return result;
	}

	public static class Result {
		/**
		 * Only specifications with at least one violation appear as keys.
		 */
		private final Map<MustHappenAfterSpecification, Set<Violation>> map = HashMapFactory.make(10);

		public static class Violation {
			private final CGNode node;
			private final CallSiteReference site;
			private final InstanceKey instance;
			
			Violation(CGNode n, CallSiteReference site, InstanceKey instance) {
				this.node = n;
				this.site = site;
				this.instance = instance;
			}
			
			public boolean equals(Object arg0) {
				if (getClass().equals(arg0.getClass())) {
					Violation other = (Violation) arg0;
					if (node.equals(other.node) && site.equals(other.site) && instance.equals(other.instance)) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
			
			public int hashCode() {
				// Consistent with equals, which compares node, site and instance.
				return node.hashCode() + 6373 * site.hashCode() + 6379 * instance.hashCode();
			}
			
			public String toString() {
				return new StringBuilder("[").append(node).append(",").append(site).append(",").append(instance).append("]").toString();
			}
			
			/**
			 * @return Returns the node.
			 */
			public CGNode getNode() {
				return node;
			}
			
			public int getLineNumber() throws InvalidClassFileException {
				return node.getMethod().getLineNumber(site.getProgramCounter());
			}
			
			public CAstSourcePositionMap.Position getPosition() throws InvalidClassFileException {
				if (node.getMethod() instanceof AstMethod) {
					return ((AstMethod) node.getMethod()).getSourcePosition(site.getProgramCounter());	
				} else {
					// Bytecode methods only have line numbers, so the position holds just the
					// line.
					return new LineNumberPosition(null, null, node.getMethod().getLineNumber(site.getProgramCounter()));
				}
			}
		}

		public void recordViolation(MustHappenAfterSpecification s, CGNode n, CallSiteReference site, InstanceKey inst) {
			Set<Violation> violations = MapUtil.findOrCreateSet(map, s);
			violations.add(new Violation(n, site, inst));
		}

		/**
		 * @return all specifications that have a violation.
		 */
		public Iterator<MustHappenAfterSpecification> getViolatedSpecifications() {
			return map.keySet().iterator();
		}

		/**
		 * 
		 * @param spec a violated specification
		 * @return A set of {@link Violation} objects.
		 */
		public Collection getViolations(MustHappenAfterSpecification spec) {
			// Returns null for a specification that was never violated.
			return map.get(spec);
		}
	}
}
