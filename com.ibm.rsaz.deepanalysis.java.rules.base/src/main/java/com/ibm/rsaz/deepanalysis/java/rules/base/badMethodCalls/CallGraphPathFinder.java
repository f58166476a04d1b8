/*
 * Finds, for each path specification, call chains from its source methods to its destination
 * methods that avoid its excluded methods. LiveSystem runs a bit-vector dataflow over the inverted
 * call graph and marks, at every node, which specifications' destinations the node can reach.
 * Result then runs a breadth-first search from each matching source node, moving only through
 * nodes that carry that bit. perform produces the Result, which reads the solved LiveSystem
 * together with the finder's callGraph and bound2Original.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.badMethodCalls;

import com.ibm.rsaz.deepanalysis.java.rules.base.PathSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.impl.BoundPathSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter;
import com.ibm.wala.dataflow.graph.AbstractMeetOperator;
import com.ibm.wala.dataflow.graph.BitVectorFramework;
import com.ibm.wala.dataflow.graph.BitVectorIdentity;
import com.ibm.wala.dataflow.graph.BitVectorOr;
import com.ibm.wala.dataflow.graph.BitVectorSolver;
import com.ibm.wala.dataflow.graph.BitVectorUnion;
import com.ibm.wala.dataflow.graph.ITransferFunctionProvider;
import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.fixedpoint.impl.UnaryOperator;
import com.ibm.wala.fixpoint.BitVectorVariable;
import com.ibm.wala.fixpoint.IVariable;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.util.collections.EmptyIterator;
import com.ibm.wala.util.collections.Filter;
import com.ibm.wala.util.collections.FilterIterator;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.graph.Graph;
import com.ibm.wala.util.graph.impl.GraphInverter;
import com.ibm.wala.util.graph.traverse.BFSPathFinder;
import com.ibm.wala.util.intset.BitVector;
import com.ibm.wala.util.intset.BitVectorIntSet;
import com.ibm.wala.util.intset.IntSet;
import com.ibm.wala.util.intset.MutableMapping;
import com.ibm.wala.util.intset.OrdinalSetMapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Finds which call graph nodes can reach the destination methods of each path specification,
 * and the paths from the source methods to them.
 * 
 */
public class CallGraphPathFinder {

	private final CallGraph callGraph;

	/**
	 * Each incoming specification is bound to the class hierarchy once. This map takes a bound
	 * specification back to the one supplied, and its key set fixes the dataflow's bit indices.
	 */
	private final Map<BoundPathSpecification, PathSpecification> bound2Original = new HashMap<BoundPathSpecification, PathSpecification>();  
	
	public CallGraphPathFinder(CallGraph callGraph, Set incomingPaths, IClassHierarchy cha) {
		this.callGraph = callGraph;
		for (Iterator it = incomingPaths.iterator(); it.hasNext(); ) {
			PathSpecification p = (PathSpecification) it.next();
			BoundPathSpecification b = new BoundPathSpecification(p, cha);
			bound2Original.put(b, p);
		}
	}

	public Result perform() {
		LiveSystem liveSystem = new LiveSystem();
		liveSystem.solve();		
		return new Result(liveSystem);
	}
	
	/**
	 * Lattice element i is bound specification i. After solving, bit i in a node's out value means
	 * one of two things: the node is a destination of i, or it calls such a node through nodes not
	 * excluded for i.
	 */
	private final class LiveSystem {
		
		/**
		 * Computes out = (in minus filterMask) union generateBits, and is used only where some
		 * specification's exclusions apply.
		 */
		private final class LiveSystemGenKillOperator extends UnaryOperator {

			private final BitVectorIntSet filterMask;
			
			private final BitVectorIntSet generateBits;
			
		    LiveSystemGenKillOperator(BitVector filterMask, BitVector generateBits) {
		    	this.filterMask = new BitVectorIntSet(filterMask);
		    	this.generateBits = new BitVectorIntSet(generateBits);
		    }

			public byte evaluate(IVariable lhs, IVariable rhs) {
				
				BitVectorVariable lhsVariable = (BitVectorVariable) lhs;
				BitVectorVariable rhsVariable = (BitVectorVariable) rhs;

				BitVectorIntSet value;
				// A null input is treated as the empty set, so the result is just generateBits.
				if (rhsVariable.getValue() != null) {
					value = new BitVectorIntSet();
					value.addAll(rhsVariable.getValue());
					// Example: input {0,1,2} with mask {1} and gen {} gives {0,2}. With gen {1} it
					// gives {0,1,2}, because generation follows the kill.
					value.removeAll(filterMask);
				} else {
					value = new BitVectorIntSet();
				}

				value.addAll(generateBits);
				
				IntSet lhsValue = lhsVariable.getValue();
				if (lhsValue != null) { 
					if (value.sameValue(lhsValue)) {
						return NOT_CHANGED;
					} else {
						// The value is unioned into the variable rather than replacing it, so the
						// variable only grows.
						lhsVariable.addAll(value.getBitVector());
						return CHANGED;
					}
				} else {
					// With no previous value, an empty result leaves the variable unset and
					// reports no change.
					if (value.isEmpty()) {
						return NOT_CHANGED;
					} else {
						lhsVariable.addAll(value.getBitVector());
						return CHANGED;
					}
				}
			}
				
		    public String toString() {
		        return "LiveSystemGenKillOp: " + filterMask + ": " + generateBits;
		    }
		    
		    public int hashCode() {
		        return 13 * filterMask.hashCode() * generateBits.hashCode();
		    }
		    
		    public boolean equals(Object other) {
		        if ((other instanceof LiveSystemGenKillOperator) && 
		                filterMask.equals(((LiveSystemGenKillOperator)other).filterMask) && 
		                generateBits.equals(((LiveSystemGenKillOperator)other).generateBits)) {
		          return true;
		        } else {
		          return false;
		        } 
		    }

		}
		
		private BitVectorSolver<CGNode> solver;
		
		private final HashMap<UnaryOperator,UnaryOperator> transferFunctions = new HashMap<UnaryOperator,UnaryOperator>();

		/**
		 * Bit i is set in mask when specification i has exclusions and they accept this method;
		 * a set bit is removed from the incoming value, so reachability for that specification
		 * stops at this node. For example with three specifications where only the exclusions of
		 * specification 1 accept the method, mask is {1}.
		 */
		private final UnaryOperator findOrCreateOperator(CGNode node) {

			// Becomes true when any specification's exclusions accept this method, which selects a
			// kill/gen operator over the cheaper ones.
			boolean anyExclusions = false;

			OrdinalSetMapping latticeValues = ((BitVectorFramework)solver.getProblem()).getLatticeValues();
			int size = latticeValues.getMaximumIndex() + 1;
			
			BitVector mask = new BitVector(latticeValues.getMaximumIndex() + 1);
			for (int i = 0; i < size; i++) {
				BoundPathSpecification s = (BoundPathSpecification) latticeValues.getMappedObject(i);
				IMemberFilter exclusions = s.getExclusions();
				if (exclusions != null) {
					if (exclusions.accepts(node.getMethod().getReference())) {
						mask.set(i);
						anyExclusions = true;
					}
				}
			}
			
			BitVector gen = computeGen(node);
			
			// With no exclusions nothing is killed: an empty gen gives the identity, and otherwise
			// gen is ORed into the input.
			if (! anyExclusions) {
				if (gen.populationCount() == 0) {
					return BitVectorIdentity.instance();
				} else {
					return new BitVectorOr(gen);
				}
			} else {
				// Operators compare by mask and gen, so nodes with equal sets share the first
				// instance stored in transferFunctions.
				UnaryOperator op = new LiveSystemGenKillOperator(mask, gen);
				if (transferFunctions.containsKey(op)) {
					return transferFunctions.get(op);
				} else {
					transferFunctions.put(op,op);
					return op;
				}
			}
		}

		/**
		 * Bit i is set when specification i's destination filter accepts this node's method. For
		 * example, with specifications 0 and 1 and a method matched only by destination 1, gen is
		 * {1}.
		 */
		private BitVector computeGen(CGNode node) {
			BitVector gen = new BitVector();
			OrdinalSetMapping latticeValues = ((BitVectorFramework)solver.getProblem()).getLatticeValues();
			for(int i = 0, maxIndex= latticeValues.getMaximumIndex(); i <= maxIndex; ++i) {
				BoundPathSpecification s  = (BoundPathSpecification) latticeValues.getMappedObject(i);
				if (s.getDest().accepts(node.getMethod().getReference())) {
					gen.set(i);
				}
			}
			return gen;
		}
		
		public boolean solve() {
						
			// Bit indices follow the iteration order of the key set.
			OrdinalSetMapping<BoundPathSpecification> values = 
		        new MutableMapping<BoundPathSpecification>(bound2Original.keySet().toArray());
			
			
			ITransferFunctionProvider<CGNode, BitVectorVariable> functions = new ITransferFunctionProvider<CGNode, BitVectorVariable>() {
				
				public UnaryOperator<BitVectorVariable> getNodeTransferFunction(CGNode node) {
					return findOrCreateOperator(node);
				}

				// Only node transfer functions are used and the meet is set union, so a node's
				// input is the union of its callees' outputs.
				public boolean hasNodeTransferFunctions() {
					return true;
				}

				public UnaryOperator<BitVectorVariable> getEdgeTransferFunction(CGNode from, CGNode to) {
					Assertions.UNREACHABLE();
					return null;
				}

				public boolean hasEdgeTransferFunctions() {
					return false;
				}

				public AbstractMeetOperator<BitVectorVariable> getMeetOperator() {
					return BitVectorUnion.instance();
				}
				
			};

			// Inverting the call graph makes facts flow from callees to callers, so reaching a
			// destination propagates up to every caller.
			BitVectorFramework<CGNode,BoundPathSpecification> framework = 
		        new BitVectorFramework<CGNode,BoundPathSpecification>(GraphInverter.invert(callGraph), functions, values);

			// Assigned before solving, because the transfer functions read the lattice mapping
			// through this field.
			solver = new BitVectorSolver<CGNode>(framework);
			
			try {
				// A CancelException is reported as false rather than thrown.
				return solver.solve(new NullProgressMonitor());
			} catch (CancelException e) {
				return false;
			}
		}
		
		public int getMappingSize() {
			return ((BitVectorFramework)solver.getProblem()).getLatticeValues().getMaximumIndex() + 1; 
		}
		
		public BitVectorVariable getBitVector(CGNode node) {
			return (BitVectorVariable) solver.getOut(node);
		}
		
		public BoundPathSpecification getValue(int i) {
			return (BoundPathSpecification) 
				((BitVectorFramework)solver.getProblem()).getLatticeValues().getMappedObject(i);
		} 
	}
	
	/**
	 * Holds at most one path per specification and source node, grouped by bound specification.
	 * Only specifications with at least one path get an entry.
	 */
	public class Result {
		
		private final Map<BoundPathSpecification,Set<CallGraphPath>> badPathsMap = new HashMap<BoundPathSpecification,Set<CallGraphPath>>(); 
		
		Result(final LiveSystem liveSystem) {
			int size = liveSystem.getMappingSize();
			for (int i = 0; i < size; i++) {
				final int index = i;
				final BoundPathSpecification spec = liveSystem.getValue(i);
				for (Iterator nodes = callGraph.iterator(); nodes.hasNext(); ) {
					final CGNode node = (CGNode) nodes.next();
					// A specification without a source filter starts only from the fake root node;
					// otherwise every node whose method the source filter accepts is a start.
					if (spec.getSource() == null? 
							((node == callGraph.getFakeRootNode())) : 
							spec.getSource().accepts(node.getMethod().getReference())) {
						BitVectorVariable bitVector = liveSystem.getBitVector(node);
						// Skips starts that cannot reach a destination for this specification, so
						// the search below only runs where the dataflow found a route.
						if (bitVector.getValue() == null || ! bitVector.getValue().contains(i)) {
							continue;
						}
						BFSPathFinder<CGNode> finder = 
							new BFSPathFinder<CGNode>(callGraph, node, new Filter() {
								public boolean accepts(Object o) {
									return spec.getDest().accepts(((CGNode) o).getMethod().getReference());
								}
	
								}
							) {
								// Follows only successors that carry this bit. This keeps the
								// search off nodes that cannot reach a destination, and off
								// excluded nodes that are not themselves destinations.
								protected Iterator<CGNode> getConnected(final CGNode n) {
									return new FilterIterator(callGraph.getSuccNodes(n), new Filter() {
										public boolean accepts(Object o) {
											IntSet bits = liveSystem.getBitVector((CGNode)o).getValue();
											if (bits != null && bits.contains(index)) {
												return true;
											} else {
												return false;
											}
										}
									});
								}
						};
						// find returns the nodes with the destination found first; CallGraphPath
						// reverses them into call order.
						addPath(spec, new CallGraphPath(callGraph,finder.find()));						
					} 
				}	
			}	
		}
	
		private void addPath(BoundPathSpecification spec, CallGraphPath path) {
			Set<CallGraphPath> paths = (Set<CallGraphPath>) badPathsMap.get(spec);
			if (paths == null) {
				badPathsMap.put(spec, paths = new HashSet<CallGraphPath>());
			}
			paths.add(path);
		}
		
		public Iterator getPathsForSpec(BoundPathSpecification spec) {
			if (badPathsMap.containsKey(spec)) {
				return ((Set) badPathsMap.get(spec)).iterator();
			} else {
				return EmptyIterator.instance();
			}
		}
		
		/**
		 * @return Iterator over BoundPathSpecification objects
		 */
		public Iterator<BoundPathSpecification> getPathSpecifications() {
			return badPathsMap.keySet().iterator();
		}
		
		public String toString() {
			StringBuffer result = new StringBuffer();
			for (Iterator<BoundPathSpecification> it = badPathsMap.keySet().iterator(); it.hasNext(); ) {
				BoundPathSpecification spec = it.next();
				Set paths = (Set) badPathsMap.get(spec);
				if (paths != null) {
					result.append("-----------------------------\n");
					for (Iterator ii = paths.iterator(); ii.hasNext(); ) {
						result.append(ii.next().toString()).append("\n");
					}
				}
			}
			return result.toString();
		}
		
		/**
		 * Returns null for a bound specification not created by this finder.
		 */
		public PathSpecification toOriginal(BoundPathSpecification b) {
			return (PathSpecification) bound2Original.get(b);
		}
	}

	
}
