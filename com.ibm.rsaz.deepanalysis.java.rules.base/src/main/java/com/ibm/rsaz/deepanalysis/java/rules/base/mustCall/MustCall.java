package com.ibm.rsaz.deepanalysis.java.rules.base.mustCall;

import com.ibm.rsaz.deepanalysis.java.rules.base.impl.BoundModusPonens;
import com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @see MustCallSpecification
 * 
 */
public class MustCall {
	// constants to trigger debug output
	private static final int DEBUG_LEVEL = 0;

	/**
	 * Maps each bound rule back to the specification it was built from, so a violation can report
	 * the original rule; one entry per element of the input set.
	 */
	private final Map<BoundModusPonens, MustCallSpecification> bound2Original = new HashMap<>();

	private final CallGraph cg;

	/**
	 * 
	 * @param mustCallSpecification
	 *            a set composed of MustCallSpecifications
	 */
	public MustCall(Set mustCallSpecification, CallGraph callGraph, IClassHierarchy cha) {

		this.cg = callGraph;

		// Every element must be a MustCallSpecification or the cast throws ClassCastException; an
		// empty set yields a result with no problems.
		for (Iterator it = mustCallSpecification.iterator(); it.hasNext();) {
			MustCallSpecification s = (MustCallSpecification) it.next();
			BoundModusPonens b = new BoundModusPonens(s.getAntecedent(), s.getConsequent(), cha);
			bound2Original.put(b, s);
		}
	}

	/**
	 * Two full passes over the call graph: first find antecedent matches, then drop those whose
	 * consequent appears anywhere in the graph.
	 */
	public Result perform() {

		/*
		 * collect all CGNodes of methods that match an antecedent
		 */
		Collection<ViolationCandidate> antecedentMatches = collectAntecedents();

		/*
		 * take the remaining CGNodes, and look for violations
		 */
		Collection<ViolationCandidate> violations = findViolations(antecedentMatches);

		return new Result(violations);
	}

	/**
	 * Each rule yields at most one candidate, the first node in call graph iteration order whose
	 * method matches its antecedent.
	 */
	private Collection<ViolationCandidate> collectAntecedents() {
		// just go through the call graph once, and search for matches
		HashSet<BoundModusPonens> workingSpecs = new HashSet<BoundModusPonens>(bound2Original.keySet());
		HashSet<ViolationCandidate> result = HashSetFactory.make();
		for (Iterator it = cg.iterator(); it.hasNext();) {
			CGNode node = (CGNode) it.next();

			for (Iterator<BoundModusPonens> it2 = workingSpecs.iterator(); it2.hasNext();) {
				BoundModusPonens s = it2.next();
				IMemberFilter f = s.getAntecedent();
				// A node is paired with every rule whose antecedent it matches; each rule is paired
				// with at most one node.
				if (f.accepts(node.getMethod().getReference())) {
					// we have a match!
					result.add(new ViolationCandidate(s, node));

					/*
					 * remove the bound modus ponens, so that only its first antecedent match is recorded
					 */
					// Removing through the iterator keeps it valid after workingSpecs is
					// modified, so no ConcurrentModificationException is thrown.
					it2.remove();
				}
			}
		}
		return result;
	}

	/**
	 * A candidate survives only if no node anywhere in the graph matches its consequent;
	 * reachability from the antecedent node is not checked.
	 */
	private Collection<ViolationCandidate> findViolations(Collection<ViolationCandidate> rules) {
		// just go through the call graph once, looking at consequents 

		// we store here the rules for which we don't have any violation
		HashSet<ViolationCandidate> toRemove = new HashSet<ViolationCandidate>();

		// search in the complete call graph for consequence matches
		for (Iterator it = cg.iterator(); it.hasNext();) {
			CGNode node = (CGNode) it.next();

			for (Iterator<ViolationCandidate> it2 = rules.iterator(); it2.hasNext();) {
				ViolationCandidate violation = it2.next();

				// Skips candidates already cleared so each rule's consequent filter stops being
				// tested once satisfied.
				if (toRemove.contains(violation)) {
					continue;
				}

				IMemberFilter c = violation.getBoundModusPonens().getConsequent();

				if (c.accepts(node.getMethod().getReference())) {
					// we have seen the consequent; there is no violation of this rule
					toRemove.add(violation);
				}
			}
		}

		// Copies rather than mutating the argument, so the caller's collection is left unchanged.
		HashSet<ViolationCandidate> result = new HashSet<ViolationCandidate>(rules);
		result.removeAll(toRemove);
		return result;
	}

	/**
	 * Non-static because it reads bound2Original of the enclosing MustCall to recover the original
	 * specifications.
	 */
	public final class Result {
		private final Collection<MustCallViolation> violations;

		Result(Collection<ViolationCandidate> violationCollection) {

			// A set, so two candidates mapping to an equal specification and node collapse into
			// one violation.
			this.violations = new HashSet<>(violationCollection.size());
			for (Iterator<ViolationCandidate> boundViolations = violationCollection.iterator(); boundViolations
					.hasNext();) {
				ViolationCandidate violation = boundViolations.next();

				violations.add(new MustCallViolation(
															   /*
																* get the original (unbound) specification
																* instead of the bound MP object
																*/
						bound2Original.get(violation.getBoundModusPonens()), violation.getAntecedentNode()));
			}
		}

		public int getNumberOfProblems() {
			return violations.size();
		}

		public Iterator<MustCallViolation> getViolations() {
			return violations.iterator();
		}
	}

	public static final class MustCallViolation {
		private final MustCallSpecification specification;
		private final CGNode antecedentNode;

		private MustCallViolation(MustCallSpecification spec, CGNode node) {
			this.specification = spec;
			this.antecedentNode = node;
		}

		public CGNode getAntecedentNode() {
			return antecedentNode;
		}

		public MustCallSpecification getSpecification() {
			return specification;
		}
	}

	/*
	 * Here we collect candidates during the search for antecedent matches
	 */
	private static final class ViolationCandidate {
		private final BoundModusPonens modusPonens;
		private final CGNode antecedentNode;

		private ViolationCandidate(BoundModusPonens boundModusPonens, CGNode node) {
			this.modusPonens = boundModusPonens;
			this.antecedentNode = node;
		}

		BoundModusPonens getBoundModusPonens() {
			return modusPonens;
		}

		CGNode getAntecedentNode() {
			return antecedentNode;
		}
	}

}
