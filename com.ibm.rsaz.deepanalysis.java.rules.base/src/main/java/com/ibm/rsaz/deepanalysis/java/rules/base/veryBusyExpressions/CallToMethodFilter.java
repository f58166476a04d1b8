/*
 * Matches SSA call instructions that may invoke one particular call-graph node on one particular
 * abstract object. accepts first asks the call graph whether the callee is among the possible
 * targets of the instruction's call site. It then asks the pointer analysis whether the receiver
 * value may point to the stored instance key, and both must hold. Equality and hashing use only
 * the receiver and the callee, so filters built for the same pair are interchangeable in sets.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.propagation.HeapModel;
import com.ibm.wala.ipa.callgraph.propagation.InstanceKey;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.ipa.callgraph.propagation.PointerKey;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.util.intset.OrdinalSet;

import java.util.Iterator;
import java.util.Set;

/**
 * This expression filters out calls to a specific method.
 * 
 * 
 */
public class CallToMethodFilter implements IExpressionFilter {
	private final CallGraph cg;

	/**
	 * the abstract instance on which the method is invoked
	 */
	private final InstanceKey receiver;

	/**
	 * the node representing the called method
	 */
	private final CGNode callee;

	private final PointerAnalysis pointerAnalysis;

	private final HeapModel heapModel;

	public CallToMethodFilter(CallGraph cg, InstanceKey receiver, CGNode callee, PointerAnalysis pointerAnalysis) {
		this.cg = cg;
		this.receiver = receiver;
		this.callee = callee;
		this.pointerAnalysis = pointerAnalysis;
		// The heap model is fetched once here, so each accepts call can build pointer keys for
		// locals directly.
		this.heapModel = pointerAnalysis.getHeapModel();
	}

	/**
	 * @see com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.IExpressionFilter#accepts(com.ibm.wala.ipa.callgraph.CGNode,
	 *      com.ibm.wala.ssa.SSAInstruction)
	 */
	public boolean accepts(CGNode node, SSAInstruction s) {
		if (s instanceof SSAAbstractInvokeInstruction) {
			SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) s;

			Set targets = cg.getPossibleTargets(node, call.getCallSite());

			if (!targets.contains(callee))
				return false;
			else {
				// well, we know that the method called is callee. We also must filter with respect to the instance
				// key.

				int rcv = call.getReceiver();
				// The receiver is an SSA value number local to node. Its pointer key lets the
				// analysis return every instance key it may hold, and a single equal one is enough
				// to accept.
				PointerKey p = heapModel.getPointerKeyForLocal(node, rcv);
				OrdinalSet pointsTo = pointerAnalysis.getPointsToSet(p);

				
				for (Iterator it = pointsTo.iterator(); it.hasNext();) {
					InstanceKey ik = (InstanceKey) it.next();
					if (ik.equals(receiver)) {
						return true;
					}
				}
				
				return false;
			}

		}
		return false;
	}

	public boolean equals(Object arg0) {
		if (getClass().equals(arg0.getClass())) {
			CallToMethodFilter other = (CallToMethodFilter) arg0;
			if (receiver.equals(other.receiver) && callee.equals(other.callee)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int hashCode() {
		// For example, a receiver hash of 3 and a callee hash of 2 give 3 + 1571 * 2 = 3145; int
		// overflow just wraps.
		return receiver.hashCode() + 1571 * callee.hashCode();
	}

	public String toString() {
		return new StringBuilder("CallToMethodFilter on receiver ").append(receiver).append(" type ").append(receiver.getClass()).append(",").append(callee.getMethod())
				.toString();
	}

	/**
	 * @return Returns the callee.
	 */
	public CGNode getCallee() {
		return callee;
	}

	public InstanceKey getReceiver() {
		return receiver;
	}

}
