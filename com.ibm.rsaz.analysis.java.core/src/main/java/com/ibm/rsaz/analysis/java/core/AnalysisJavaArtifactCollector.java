package com.ibm.rsaz.analysis.java.core;

import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;
import com.ibm.rsaz.analysis.java.core.util.JavaUtility;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Collects java files for analysis.
 * 
 */

@SuppressWarnings("restriction")
public final class AnalysisJavaArtifactCollector extends AbstractArtifactDataCollector {
	
	
	//Creates a new AnalysisJavaArtifactCollector
	public AnalysisJavaArtifactCollector() {
		super();

	}
	
	//The java file extension
	private static final String JAVA_EXT = "java"; //$NON-NLS-1$
	
	//Unique defined id
	public static String DEFINED_ID = "com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector"; //$NON-NLS-1$
	
	public String getLabel() {
		return Messages.getString("AnalysisJavaArtifactCollector.LABEL"); //$NON-NLS-1$
	}
	
	@Override
	protected String getExtensions() {
		// The extension is given without a leading dot.
		return JAVA_EXT;
	}
	
	@Override
	protected String getNatureID() {
		// Only projects with the JDT Java nature are searched for java files.
		return "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$
	}	
	
	/**
	 * After filtering, the whole progress scale is reported as worked so the global monitor
	 * advances even when resources were removed.
	 */
	@Override
	protected void postCollectionFiltering(IProgressMonitor globalProgressMonitor, ResourcesList list) {
		
		//call the post filtering method on the logical resources.
		JavaUtility.filterResourcesNotInSourceFolder(list);
		
		//"Eat" up the total progress	
		globalProgressMonitor.worked(getProgressScale());
	}
}
