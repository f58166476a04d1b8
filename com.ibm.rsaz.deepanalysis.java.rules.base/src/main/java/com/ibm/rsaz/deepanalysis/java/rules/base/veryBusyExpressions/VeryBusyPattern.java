/*
 * Holds a source and a destination expression filter and exposes them only through toString, as
 * "[src, dest]".
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

/**
 * A pair of patterns
 * 
 */
public class VeryBusyPattern {

    private final IExpressionFilter src;

    private final IExpressionFilter dest;

    public VeryBusyPattern(IExpressionFilter src, IExpressionFilter dest) {
	this.src = src;
	this.dest = dest;
    }

    public String toString() {
	return "[" + src + ", " + dest + "]";
    }
}
