package com.ibm.rsaz.analysis.birt.compatibility;

public class CopyRight {
	public static final transient String IBMCopyRight = "\ufffd Copyright Acme Labs 2008, 2017. All rights reserved.";
}
