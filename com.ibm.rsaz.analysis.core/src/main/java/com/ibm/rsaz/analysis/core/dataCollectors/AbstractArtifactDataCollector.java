package com.ibm.rsaz.analysis.core.dataCollectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.data.AbstractDataCollector;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;

/**
 * Collects the files of the run's resources that have one of the collector's extensions, in
 * projects of its nature, and that are in the scope of the included and excluded lists.
 */
public abstract class AbstractArtifactDataCollector extends AbstractDataCollector {

	private static final int PROGRESS_SCALE = 10;

	/**
	 * @return the file extensions, comma separated, for example "java"
	 */
	protected abstract String getExtensions();

	/**
	 * @return the nature a project must have, or null for any project
	 */
	protected String getNatureID() {
		return null;
	}

	/**
	 * @return the natures of which a project must have one; by default the one of getNatureID
	 */
	protected Set<String> getNatureIDs() {
		// Null means no nature filter, so hasNature accepts every project.
		return getNatureID() == null ? null : Collections.singleton(getNatureID());
	}

	/**
	 * Removes from the collected list what the collector does not want.
	 */
	protected void postCollectionFiltering(IProgressMonitor monitor, ResourcesList resources) {
		// all collected files are kept by default
	}

	/**
	 * Progress units for this collector's work: 10 unless a subclass overrides this.
	 */
	protected int getProgressScale() {
		return PROGRESS_SCALE;
	}

	public AnalysisData createAnalysisData() {
		return new ResourcesList();
	}

	@Override
	protected void startCollectingData(IProgressMonitor monitor) {
		// The cast relies on getAnalysisData returning the object that createAnalysisData made.
		ResourcesList list = (ResourcesList) getAnalysisData();
		for (IResource resource : AnalysisProviderManager.getInstance().getResources()) {
			// Missing resources are skipped, and each resource's project must pass the nature
			// check first.
			if (resource != null && resource.exists() && hasNature(resource.getProject())) {
				collect(resource, list);
			}
		}
		// Filtering runs once, after every resource has been collected.
		postCollectionFiltering(monitor, list);
	}

	private boolean hasNature(IProject project) {
		Set<String> natures = getNatureIDs();
		if (natures == null) {
			return true;
		}
		for (String nature : natures) {
			try {
				// A closed project lacks every nature, and one matching nature is enough.
				if (project.isOpen() && project.hasNature(nature)) {
					return true;
				}
			} catch (CoreException e) {
				// A failing nature check is logged and the next nature is tried.
				Log.severe("", e); //$NON-NLS-1$
			}
		}
		return false;
	}

	private void collect(IResource resource, ResourcesList list) {
		if (resource instanceof IFile) {
			String extension = resource.getFileExtension();
			// Files without an extension, already collected or out of scope are skipped. The
			// duplicate check stops overlapping selections, such as a folder and a file in it,
			// from adding a file twice.
			if (extension != null && !list.contains(resource) && AnalysisProviderManager.getInstance().isInScope(resource)) {
				// Matching ignores case and spaces around commas: "java, JSP" accepts Foo.jsp.
				for (String wanted : getExtensions().split(",")) { //$NON-NLS-1$
					if (wanted.trim().equalsIgnoreCase(extension)) {
						list.add(resource);
						break;
					}
				}
			}
		} else if (resource instanceof IContainer) {
			try {
				for (IResource member : ((IContainer) resource).members()) {
					collect(member, list);
				}
			} catch (CoreException e) {
				// An unreadable container is logged and skipped, and its siblings are still
				// collected.
				Log.severe("", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The collected files.
	 */
	public static class ResourcesList extends ArrayList<IResource> implements AnalysisData {
		private static final long serialVersionUID = 1L;
	}
}
