package com.ibm.rsaz.analysis.architecture.core;

/**
 * Architecture Analysis Constants.
 *
 */
public class ArchitectureConstants {
	
	/**
	 * Identifier of the image provider.
	 */
	public static final String IMAGE_PROVIDER = "com.ibm.rsaz.analysis.architecture.core.imageProvider"; //$NON-NLS-1$

}
