/*
 * Stand-in for WALA's TabulationSolver (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.dataflow.IFDS;

import java.util.HashMap;
import java.util.Map;

import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.util.intset.IntSet;
import com.ibm.wala.util.intset.SparseIntSet;

/**
 * Solves an IFDS problem. This stand-in only records the facts of the initial seeds at their
 * targets; it does not propagate them.
 */
public class TabulationSolver<T, P, F> {
	private final TabulationProblem<T, P, F> problem;

	protected TabulationSolver(TabulationProblem<T, P, F> problem) {
		this.problem = problem;
	}

	public static <T, P, F> TabulationSolver<T, P, F> make(TabulationProblem<T, P, F> problem) {
		return new TabulationSolver<T, P, F>(problem);
	}

	public TabulationResult<T, P, F> solve() throws CancelException {
		final Map<T, SparseIntSet> facts = new HashMap<T, SparseIntSet>();
		for (PathEdge<T> e : problem.initialSeeds()) {
			SparseIntSet s = facts.get(e.getTarget());
			if (s == null) {
				s = new SparseIntSet();
				facts.put(e.getTarget(), s);
			}
			s.add(e.getD2());
		}
		return new TabulationResult<T, P, F>() {
			public IntSet getResult(T node) {
				SparseIntSet s = facts.get(node);
				return s == null ? new SparseIntSet() : s;
			}
		};
	}
}
