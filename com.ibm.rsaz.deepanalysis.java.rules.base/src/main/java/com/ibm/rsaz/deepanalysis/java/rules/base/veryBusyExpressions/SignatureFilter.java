/*
 * Accepts a member only when it is a method reference whose signature equals the stored string
 * under the default-locale ICU Collator. The test is collation equality rather than String.equals,
 * and every other kind of member reference is rejected.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;

public class SignatureFilter implements IMemberFilter {
    private final String signature;
    public SignatureFilter(String signature) {
	this.signature = signature;
    }

    public boolean accepts(MemberReference member) {
	if (member instanceof MethodReference) {
	    MethodReference method = (MethodReference) member;
	    return Collator.getInstance().equals(method.getSignature(),signature);
	} else {
	    return false;
	}
    }
}
