/*
 * Accepts a method whose full signature string matches the stored one, compared with the default
 * ICU Collator's equals instead of String.equals, so matching follows collation equality.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.icu.text.Collator;
import com.ibm.wala.classLoader.IMethod;

public class SignatureFilter implements IMethodFilter {

    private final String signature;

    public SignatureFilter(String signature) {
        this.signature = signature;
    }

    public boolean accepts(IMethod m) {
        return Collator.getInstance().equals(m.getSignature(), signature);
    }

    public String toString() {
        return new StringBuilder("SignatureFilter:").append(signature).toString();
    }

    public String getSignature() {
        return signature;
    }
}
