/*
 * Specification variant whose only own behavior is a toString prefixed "MustInvokeOnResult:" that
 * lists both filters.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;

public class MustInvokeOnResult extends MustHappenAfterSpecification {

    public MustInvokeOnResult(IMethodFilter firstSig,IMethodFilter secondSig) {
	super(firstSig,secondSig);

    }

    public String toString() {
      return "MustInvokeOnResult:"+getFirstFilter()+", "+getSecondFilter()+"]";
    }

}
