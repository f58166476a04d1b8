package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.classLoader.IMethod;

/**
 * Method filter on selectors. If your signature includes a type, use SignatureFilter.
 */
public class SelectorFilter implements IMethodFilter {
    /**
     * Compared against the method's selector by equals.
     */
    private final String selector;

    public SelectorFilter(String selector) {
        this.selector = selector;
    }

    public boolean accepts(IMethod m) {
        // The comparison is between the string form of getSelector() and a String.
        return m.getSelector().toString().equals(selector);
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new StringBuilder("SelectorFilter:").append(selector).toString();
    }

    public String getSelector() {
        return selector;
    }
}
