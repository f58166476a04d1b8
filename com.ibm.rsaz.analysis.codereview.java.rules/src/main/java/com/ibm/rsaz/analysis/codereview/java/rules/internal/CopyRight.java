package com.ibm.rsaz.analysis.codereview.java.rules.internal;

public class CopyRight {
	
	public static final transient String 
	IBMCopyRight = "\ufffd Copyright Example Holdings Ltd. 2006, 2017. All rights reserved.";
	
}
