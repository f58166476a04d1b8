/*
 * Stand-in for WALA's BypassMethodTargetSelector (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.summaries;

import java.util.Map;
import java.util.Set;

import com.ibm.wala.ipa.callgraph.MethodTargetSelector;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.strings.Atom;

/** A selector that replaces ignorable callees by summaries and asks its parent otherwise. */
public class BypassMethodTargetSelector implements MethodTargetSelector {
	protected final MethodTargetSelector parent;
	protected final IClassHierarchy cha;
	private final Map<MethodReference, MethodSummary> summaries;

	public BypassMethodTargetSelector(MethodTargetSelector parent, Map<MethodReference, MethodSummary> summaries,
			Set<Atom> ignoredPackages, IClassHierarchy cha) {
		this.parent = parent;
		this.summaries = summaries;
		this.cha = cha;
	}

	/** @return true if calls to that member are replaced by a no-op summary */
	protected boolean canIgnore(MemberReference m) {
		// Always false in this stub; WALA ignores members whose declaring class's package is in
		// ignoredPackages.
		return false;
	}

	/** @return the summary that stands for the method, or null if it is analysed as is */
	protected MethodSummary findOrCreateSyntheticMethod(MethodReference m, boolean isStatic) {
		MethodSummary summary = summaries.get(m);
		if (summary == null && canIgnore(m)) {
			summary = generateNoOp(m, isStatic);
		}
		return summary;
	}

	public MethodSummary generateNoOp(MethodReference m, boolean isStatic) {
		MethodSummary summary = new MethodSummary(m);
		summary.setStatic(isStatic);
		return summary;
	}
}
