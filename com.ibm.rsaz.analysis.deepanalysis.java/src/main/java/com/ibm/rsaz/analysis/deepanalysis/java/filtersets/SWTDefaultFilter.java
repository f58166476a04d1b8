package com.ibm.rsaz.analysis.deepanalysis.java.filtersets;

import java.util.HashSet;

/**
 * The SWT packages (dotted names), left out of the SWT rule's call graphs.
 */
public class SWTDefaultFilter extends HashSet<String> {

	/**
	 * Subclassing HashSet makes this class serializable, so the id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	public SWTDefaultFilter() {
		add("org.eclipse.swt"); //$NON-NLS-1$
	}
}
