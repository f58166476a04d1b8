package com.ibm.rsaz.deepanalysis.java.rules.base;

import java.util.Iterator;

/* 
 * This observer is useful if a rule wants to do multiple passes on the code:
 * - first pass, it collects the candidate bugs;
 * - second pass, it chooses the ones that will be reported.
 */
public interface IOfflineBugObserver extends IBugObserver {
    /**
     * Sometimes, at the end of the first pass, we want to sort the candidate bugs, throw the ones that already exist in the current
     * libraries, ...
     */
    public Iterator<IBug> iterateBugs();
}
