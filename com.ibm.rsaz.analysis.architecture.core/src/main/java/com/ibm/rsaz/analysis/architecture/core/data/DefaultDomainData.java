package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * Default domain is a special case of a domain.
 * 
 */
public class DefaultDomainData {

	/**
	 * name of a default domain data
	 */
	private String name = "default"; //$NON-NLS-1$

	/**
	 * returns the name of a default domain data
	 * 
	 * @return name of default domain data
	 */

	public String getName() {
		// Always "default"; nothing can change the name.
		return this.name;
	}
}
