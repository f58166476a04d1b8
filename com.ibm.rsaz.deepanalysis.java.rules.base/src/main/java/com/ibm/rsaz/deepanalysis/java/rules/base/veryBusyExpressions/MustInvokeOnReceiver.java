/*
 * Specification variant whose only own behavior is a toString prefixed "MustInvokeOnReceiver:"
 * that lists both filters.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;

public class MustInvokeOnReceiver extends MustHappenAfterSpecification {

    public MustInvokeOnReceiver(IMethodFilter firstSig,IMethodFilter secondSig) {
	super(firstSig,secondSig);
    }

    public String toString() {
	return "MustInvokeOnReceiver:"+getFirstFilter()+", "+getSecondFilter()+"]";
    }

}
