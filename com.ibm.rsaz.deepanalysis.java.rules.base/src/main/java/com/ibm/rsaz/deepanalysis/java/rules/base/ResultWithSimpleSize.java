package com.ibm.rsaz.deepanalysis.java.rules.base;

/**
 * Interface for a method analysis results that will provide an easy way to compute the number of problems.
 * 
 */
public interface ResultWithSimpleSize {
    /**
     * 
     * @return number of problems
     */
    public int getNumberOfProblems();

}
