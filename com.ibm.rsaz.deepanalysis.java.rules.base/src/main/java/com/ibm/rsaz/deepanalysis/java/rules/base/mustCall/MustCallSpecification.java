package com.ibm.rsaz.deepanalysis.java.rules.base.mustCall;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;

/**
 * meaning: when the antecedent is called, then the consequent is also called
 * @see MustCall
 */
public class MustCallSpecification implements IBug {
	/**
	 * Antecedent: a call matching this filter requires a call matching y.
	 */
	private final IMethodFilter x;

	private final IMethodFilter y;

	/**
	 * Neither filter is checked for null here; toString would then print "null".
	 */
	public MustCallSpecification(IMethodFilter x, IMethodFilter y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return new StringBuilder("if calls ").append(x).append(" then must call ").append(y).toString();
	}

	public IMethodFilter getAntecedent() {
		return x;
	}

	public IMethodFilter getConsequent() {
		return y;
	}
}
