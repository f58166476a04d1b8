package com.ibm.rsaz.analysis.java.core;

/**
 * This class can be used in order to reference the Copyright notice in code.
 */
public class CopyRight {

    /**
     * Copyright notice.
     */
	public static final transient String IBMCopyRight = "\ufffd Copyright Example Corp. 2007, 2017. All rights reserved."; //$NON-NLS-1$

}
