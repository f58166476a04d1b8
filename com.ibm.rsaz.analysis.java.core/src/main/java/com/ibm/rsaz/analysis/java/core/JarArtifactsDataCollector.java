package com.ibm.rsaz.analysis.java.core;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;

/**
 * 
 * Discover jar artifacts for analysis.
 * 
 */

@SuppressWarnings("restriction")
public final class JarArtifactsDataCollector extends AbstractArtifactDataCollector {
	
	//Creates a new JarArtifactsDataCollector
	public JarArtifactsDataCollector() {
		super();
	}
	
	//The extension for java jar files
	private static final String JAR_EXTENSION = "jar"; //$NON-NLS-1$
	
	//unique defined id
	public static String DEFINED_ID = "com.ibm.rsaz.analysis.java.core.JarArtifactsDataCollector"; //$NON-NLS-1$
	
	@Override
	protected String getExtensions() {
		// The extension is given without a leading dot; the match is on "jar".
		return JAR_EXTENSION; 
	}
	
	/**
	 * A null nature places no project-nature restriction on where jar files are found.
	 */
	@Override
	protected String getNatureID() {
		//There is no nature ID for this data set
		return null; 
	}
	
	public String getLabel() {
		return CoreMessages.JARDataCollector_LABEL;
	}
}
