package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.util.debug.Assertions;

/**
 * Represents a specification of a path that should be checked by the rule checker. A path specification has an
 * optional source method, a destination method, and a filter for exclusions.
 */
public class PathSpecification {
    private final IMethodFilter source;

    private final IMethodFilter dest;

    private final IMethodFilter exclusions;

    /**
     * Source and exclusions may be null; dest is required and is checked after all fields are set.
     */
    public PathSpecification(IMethodFilter source, IMethodFilter dest, IMethodFilter exclusions) {
        this.exclusions = exclusions;
        this.source = source;
        this.dest = dest;
        // A production assertion, so a null dest fails here and not later when the filter is used.
        Assertions.productionAssertion(dest != null, "dest cannot be null in PathSpecification");
    }

    public IMethodFilter getSource() {
        return source;
    }

    public IMethodFilter getDest() {
        return dest;
    }

    public IMethodFilter getExclusions() {
        return exclusions;
    }

    @Override
    public String toString() {
        return new StringBuilder("src: ").append(source).append(" dest: ").append(dest).append(" exclude: ").append(
                exclusions).toString();
    }
}
