package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter used to ignore some types from the deep analysis
 */
public abstract class DeepAnalysisDataFilter {
    /**
     * Fully qualified names of classes that are known to be ignored by this filter instance
     */
    private Set<String> ignored = new HashSet<String>(5);

    /**
     * Fully qualified names of classes that are known to be not ignored by this filter instance
     */
    private Set<String> notIgnored = new HashSet<String>(5);
    
    /**
     * Computes if the class with the given name should be ignored during
     * the deep analysis.  The result is cached per class name.
     * @param qualifiedName the class' fully qualified name (i.e. package + class name)
     * @return whether the class with the given name should be ignored
     */
    public final boolean shouldIgnore(String qualifiedName) {
        // search in the known class names
        if (ignored.contains(qualifiedName)) {
            // Cached answers are returned without calling shouldIgnoreImplementation again, so the
            // subclass result must depend only on the name.
            return true;
        } 
        if (notIgnored.contains(qualifiedName)) {
            return false;
        }
        // Each name is computed once and cached in exactly one of the two sets; the caches are
        // never cleared.
        boolean bRetVal = shouldIgnoreImplementation(qualifiedName);
        
        if (bRetVal) {
            ignored.add(qualifiedName);
        } else {
            notIgnored.add(qualifiedName);
        }
        return bRetVal;
    }
   
    /**
     * Computes if the class with the given name should be ignored during
     * the deep analysis.
     * @param qualifiedName the class' fully qualified name (i.e. package + class name)
     * @return whether the class with the given name should be ignored
     */
    protected abstract boolean shouldIgnoreImplementation(String qualifiedName);
}
