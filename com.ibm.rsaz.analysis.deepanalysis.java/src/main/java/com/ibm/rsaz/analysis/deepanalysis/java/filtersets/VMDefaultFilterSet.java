package com.ibm.rsaz.analysis.deepanalysis.java.filtersets;

import java.util.HashSet;

/**
 * The packages of the Java class library (dotted names; nested packages are covered by a
 * NestedPackageExclusionFilter), left out of the rules' call graphs.
 */
public class VMDefaultFilterSet extends HashSet<String> {

	private static final long serialVersionUID = 1L;

	public VMDefaultFilterSet() {
		// Entries are plain dotted package names with no trailing dot or wildcard. Top-level names
		// such as "sun" and "jdk" stand for whole package trees.
		add("java.lang"); //$NON-NLS-1$
		add("java.io"); //$NON-NLS-1$
		add("java.util"); //$NON-NLS-1$
		add("java.net"); //$NON-NLS-1$
		add("java.nio"); //$NON-NLS-1$
		add("java.security"); //$NON-NLS-1$
		add("java.text"); //$NON-NLS-1$
		add("java.math"); //$NON-NLS-1$
		add("java.beans"); //$NON-NLS-1$
		add("java.awt"); //$NON-NLS-1$
		add("javax.swing"); //$NON-NLS-1$
		add("sun"); //$NON-NLS-1$
		add("com.sun"); //$NON-NLS-1$
		add("jdk"); //$NON-NLS-1$
	}
}
