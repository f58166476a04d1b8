package com.ibm.rsaz.analysis.compatability;

/* 
 * This class holds copyright information. 
 */
public class CopyRight {
    /**
     * Fixed notice text, public and final so other classes can embed it.
     */
    final public static transient String IBMCopyRight = "\ufffd Copyright Example Corp. 2008, 2017. All rights reserved.";
}
