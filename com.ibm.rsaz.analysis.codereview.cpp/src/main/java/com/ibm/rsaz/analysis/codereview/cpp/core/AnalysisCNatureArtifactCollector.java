package com.ibm.rsaz.analysis.codereview.cpp.core;

import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This data collectors collects resources that are contained in a C/C++ project and are in a
 * source root folder.
 *
 */
@SuppressWarnings("nls")
public final class AnalysisCNatureArtifactCollector extends AbstractArtifactDataCollector {

	/** Defined ID for collector */
	public static final String DEFINED_ID = "com.ibm.rsaz.analysis.codereview.cpp.core.AnalysisCNatureArtifactCollector";
	/**
	 * Both lowercase and uppercase spellings are listed, so the matching can be case-sensitive.
	 */
	private static final String CPP_EXT = "c,cpp,cc,cxx,h,hpp,hxx,C,CPP,CC,CXX,H,HPP,HXX";
	/**
	 * Contains the C++ and C project nature IDs. A project with either nature is accepted.
	 */
	private static Set<String> NATURE_IDS = null; 

	static {
		NATURE_IDS = new HashSet<String>(2);
		NATURE_IDS.add("org.eclipse.cdt.core.ccnature");
		NATURE_IDS.add("org.eclipse.cdt.core.cnature");
	}

	@Override
	public String getLabel() {
		return Messages.CNATURE_ARTIFACT_DATA_COLLECTOR_LABEL;
	}

	@Override
	protected String getExtensions() {
		return CPP_EXT;
	}

	@Override
	protected Set<String> getNatureIDs() {
		return NATURE_IDS;
	}
	
	/**
	 * If the resource is not in one of the source folders, it 
	 * is filtered out.
	 */
	@Override
	protected void postCollectionFiltering(final IProgressMonitor progressMonitor,
			final ResourcesList resources){
		// Removes resources that sit outside every source root of their project, then reports this
		// step's progress.
		CPPProjectUtility.filterResourcesNotInSourceFolder(resources, getNatureIDs());
		progressMonitor.worked(getProgressScale());
	}
	
}
