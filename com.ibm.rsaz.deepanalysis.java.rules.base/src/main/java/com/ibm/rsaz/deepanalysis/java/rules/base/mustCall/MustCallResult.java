/*
 * Adapts a MustCall.Result into a reporting result. It exposes the violation count, renders each
 * violated specification as a text line, and hands the violated specifications out as IBug
 * objects. Every query reads through to the wrapped result.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.mustCall;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver;
import com.ibm.rsaz.deepanalysis.java.rules.base.ResultWithSimpleSize;
import com.ibm.wala.util.collections.EmptyIterator;
import com.ibm.wala.util.debug.Assertions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * @see MustCall.Result
 * @see ResultWithSimpleSize
 */
public class MustCallResult implements ResultWithSimpleSize, IOfflineBugObserver {
	private MustCall.Result delegate;

	public MustCallResult(MustCall.Result r) {
		this.delegate = r;
	}

	public int getNumberOfProblems() {
		return delegate.getNumberOfProblems();
	}

	public String toString() {
		if (getNumberOfProblems() == 0)
			return "  No violations";
		else {
			StringBuffer result = new StringBuffer("  The following rules were violated:\n");
			for (Iterator it = delegate.getViolations(); it.hasNext();) {
				MustCall.MustCallViolation s = (MustCall.MustCallViolation) it.next();
				result.append("  ").append(s.getSpecification()).append("\n");
			}

			return result.toString();
		}
	}

	/**
	 * @see com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver#iterateBugs()
	 */
	public Iterator<IBug> iterateBugs() {
		// An empty result skips building a set and returns the shared empty iterator.
		if (getNumberOfProblems() == 0)
			return EmptyIterator.instance();
		else {
			// Because MustCallSpecification implements IBug, each violation's specification is
			// itself the reported bug. The HashSet keeps each specification object once.
			HashSet<IBug> result = new HashSet<>();
			for (Iterator it = delegate.getViolations(); it.hasNext();) {
				MustCall.MustCallViolation s = (MustCall.MustCallViolation) it.next();
				result.add(s.getSpecification());
			}
			return result.iterator();
		}
	}

	/**
	 * @see com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver#update(com.ibm.rsaz.deepanalysis.java.rules.base.IBug)
	 */
	public void update(IBug bug) {
		// Bugs are only read out of this result, so feeding one in is treated as an unreachable
		// path.
		Assertions.UNREACHABLE();
	}
}
