package com.ibm.rsaz.analysis.java.core;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;

/**
 * 
 * Discover Manifest files for analysis
 * 
 */
@SuppressWarnings("restriction")
public final class ManifestDataCollector extends AbstractArtifactDataCollector {

	// Creates a ManifestDataCollector
	public ManifestDataCollector() {
		super();

	}
	
	// The extension for manifest files
	private static final String MANIFEST_EXTENSION = "MF"; //$NON-NLS-1$

	//Unique defined id
	public static String DEFINED_ID = "com.ibm.rsaz.analysis.java.core.ManifestDataCollector"; //$NON-NLS-1$
	
	@Override
	protected String getExtensions() {
		// The extension is upper case "MF", the form used by MANIFEST.MF.
		return MANIFEST_EXTENSION;
	}
	
	@Override
	protected String getNatureID() {
		// Manifest files are collected only from projects with the JDT Java nature.
		return "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$
	}

	public String getLabel() {
		return CoreMessages.ManifestDataCollector_LABEL;
	}
}
