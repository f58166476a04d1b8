/*
 * Builds a call graph that holds only the entry-point methods of the analysis options, one node
 * per distinct method reference, with no edges between them. Its pointer analysis has only empty
 * points-to sets. makeCallGraph must run before getPointerAnalysis, which returns null until then
 * and the analysis of the latest build afterwards. A node still reports its method's call sites
 * when that method is a ShrikeCTMethod, so callers can list the calls a method makes without any
 * resolved targets.
 */
package com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.ShrikeCTMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.CallGraphBuilder;
import com.ibm.wala.ipa.callgraph.Entrypoint;
import com.ibm.wala.ipa.callgraph.ReflectionSpecification;
import com.ibm.wala.ipa.callgraph.propagation.HeapModel;
import com.ibm.wala.ipa.callgraph.propagation.InstanceKey;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.ipa.callgraph.propagation.PointerKey;
import com.ibm.wala.ipa.cha.ClassHierarchy;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.intset.OrdinalSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A 0-CFA style call-graph builder that does not model reflection. Against the WALA stand-in,
 * which reads only the call sites of method bodies, the call graph it makes holds one node per
 * entry point (with its call sites) and no call edges, and its pointer analysis has empty
 * points-to sets.
 */
public class RSARNoReflectionZeroXCFABuilder implements CallGraphBuilder {

	/**
	 * Handed to each call graph built, so that its getClassHierarchy can answer.
	 */
	private final ClassHierarchy cha;

	/**
	 * Set by makeCallGraph and null before the first build.
	 */
	private PointerAnalysis pointerAnalysis;

	/**
	 * @param appContextSelector not used (callers pass null)
	 * @param appContextInterpreter not used (callers pass null)
	 * @param instancePolicy not used
	 */
	public RSARNoReflectionZeroXCFABuilder(ClassHierarchy cha, AnalysisOptions options, AnalysisCache cache,
			Object appContextSelector, Object appContextInterpreter, ReflectionSpecification reflectionSpec,
			int instancePolicy) {
		this.cha = cha;
	}

	public CallGraph makeCallGraph(AnalysisOptions options, IProgressMonitor monitor) {
		// LinkedHashMap keeps entry points in the order the options give them, so iteration
		// follows that order. Keying by method reference folds two entry points of one method into
		// a single node, and the first one is kept.
		Map<MethodReference, CGNode> nodes = new LinkedHashMap<MethodReference, CGNode>();
		for (Entrypoint entry : options.getEntrypoints()) {
			IMethod method = entry.getMethod();
			if (!nodes.containsKey(method.getReference())) {
				nodes.put(method.getReference(), new Node(method));
			}
		}
		// A new empty analysis replaces the one from any earlier build.
		pointerAnalysis = new EmptyPointerAnalysis();
		return new EntryCallGraph(cha, nodes);
	}

	public PointerAnalysis getPointerAnalysis() {
		return pointerAnalysis;
	}

	/** A node of a method, with no IR */
	private static final class Node implements CGNode {
		private final IMethod method;

		Node(IMethod method) {
			this.method = method;
		}

		public IMethod getMethod() {
			return method;
		}

		/**
		 * No IR is built, so users of getIR must handle null.
		 */
		public IR getIR() {
			return null;
		}

		public Iterator<CallSiteReference> iterateCallSites() {
			// Only Shrike methods supply call sites here, and any other IMethod reports none.
			if (method instanceof ShrikeCTMethod) {
				return ((ShrikeCTMethod) method).getCallSites().iterator();
			}
			return Collections.<CallSiteReference>emptyList().iterator();
		}

		public String toString() {
			return "Node: " + method; //$NON-NLS-1$
		}
	}

	/** The entry nodes, with no edges */
	private static final class EntryCallGraph implements CallGraph {
		private final IClassHierarchy cha;
		private final Map<MethodReference, CGNode> nodes;

		EntryCallGraph(IClassHierarchy cha, Map<MethodReference, CGNode> nodes) {
			this.cha = cha;
			this.nodes = nodes;
		}

		public Iterator<CGNode> iterator() {
			// Iterates a copy of the values, so the caller walks a snapshot list rather than the
			// map itself.
			return new ArrayList<CGNode>(nodes.values()).iterator();
		}

		public Iterator<CGNode> getSuccNodes(CGNode node) {
			return Collections.<CGNode>emptyList().iterator();
		}

		public Iterator<CGNode> getPredNodes(CGNode node) {
			return Collections.<CGNode>emptyList().iterator();
		}

		public boolean containsNode(CGNode node) {
			// Node does not override equals, so only the same Node object matches, found by a scan
			// over all nodes.
			return nodes.containsValue(node);
		}

		public Collection<CGNode> getEntrypointNodes() {
			return new ArrayList<CGNode>(nodes.values());
		}

		/**
		 * The new set holds at most one node, and it is empty for a method that is not an entry
		 * point.
		 */
		public Set<CGNode> getNodes(MethodReference method) {
			Set<CGNode> result = new LinkedHashSet<CGNode>();
			if (nodes.containsKey(method)) {
				result.add(nodes.get(method));
			}
			return result;
		}

		public Set<CGNode> getPossibleTargets(CGNode node, CallSiteReference site) {
			return Collections.emptySet();
		}

		public Iterator<CallSiteReference> getPossibleSites(CGNode src, CGNode target) {
			return Collections.<CallSiteReference>emptyList().iterator();
		}

		public IClassHierarchy getClassHierarchy() {
			return cha;
		}
	}

	/** Points-to sets are all empty */
	private static final class EmptyPointerAnalysis implements PointerAnalysis, HeapModel {
		/**
		 * The analysis serves as its own heap model.
		 */
		public HeapModel getHeapModel() {
			return this;
		}

		public OrdinalSet<InstanceKey> getPointsToSet(PointerKey key) {
			return OrdinalSet.empty();
		}

		/**
		 * Each call returns a new key object. getPointsToSet ignores its key, so every key maps to
		 * the empty set.
		 */
		public PointerKey getPointerKeyForLocal(CGNode node, int valueNumber) {
			return new PointerKey() {
			};
		}
	}
}
