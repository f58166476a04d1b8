package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.classLoader.IMethod;

/**
 * A predicate class for deciding whether the rule is applicable on a method or not.
 */
public interface IMethodFilter {
    /**
     * @return true iff the rule should run on the given method.
     */
    boolean accepts(IMethod m);
}
