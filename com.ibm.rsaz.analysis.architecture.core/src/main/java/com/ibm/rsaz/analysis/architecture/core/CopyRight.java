package com.ibm.rsaz.analysis.architecture.core;

public class CopyRight {
	
	/**
	 * Since the field is static, its transient modifier has no effect.
	 */
	public final static transient String IBMCopyRight = "\ufffd Copyright Example Corp. 2005, 2017. All rights reserved."; //$NON-NLS-1$
	
}
