package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.classLoader.IClass;

/**
 * A predicate class for deciding whether the rule is applicable on a class or not.
 */
public interface IClassFilter {
    /**
     * @return true if the rule should run on the given class.
     */
    boolean accepts(IClass clazz);
}
