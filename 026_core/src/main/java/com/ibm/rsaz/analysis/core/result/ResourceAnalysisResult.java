package com.ibm.rsaz.analysis.core.result;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.logging.Log;

/**
 * A result bound to a workspace resource, shown by a marker on it.
 */
public abstract class ResourceAnalysisResult extends AbstractAnalysisResult {

	private final IResource resource;
	protected IMarker marker;

	protected ResourceAnalysisResult(IResource resource, AbstractAnalysisElement owner, String historyId,
			boolean visible) {
		super(owner, historyId, visible);
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	public IMarker getMarker() {
		return marker;
	}

	/**
	 * Deletes the result's marker.
	 */
	public void removeMarker() {
		if (marker != null) {
			try {
				marker.delete();
			} catch (CoreException e) {
				Log.severe("", e); //$NON-NLS-1$
			}
			marker = null;
		}
	}

	@Override
	public void dispose() {
		removeMarker();
		super.dispose();
	}
}
