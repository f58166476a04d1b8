package com.ibm.rsaz.analysis.core.result;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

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
	 * Creates the result's marker on its resource, of the type the owning rule's severity level gives
	 * (recommendation, warning, severe). Quick fixes find their result through it.
	 */
	public void createMarker() {
		// Creates at most one marker per result: an existing marker is kept, and a missing or
		// deleted resource gets none.
		if (resource == null || !resource.exists() || marker != null) {
			return;
		}
		// Without an owner the level is 0, the recommendation type. The level indexes both arrays
		// below, so it must be 0, 1 or 2.
		int level = getOwner() == null ? 0 : getOwner().getSeverityLevel();
		String type = new String[] { "analysisRecommendationMarker", "analysisWarningMarker", "analysisSevereMarker" }[level]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map<String, Object> attributes = new HashMap<String, Object>();
		// Transient markers are not saved with the workspace, so they are gone after a restart.
		attributes.put(IMarker.TRANSIENT, Boolean.TRUE);
		attributes.put(IMarker.SEVERITY, Integer.valueOf(new int[] { IMarker.SEVERITY_INFO, IMarker.SEVERITY_WARNING,
				IMarker.SEVERITY_ERROR }[level]));
		attributes.put(IMarker.MESSAGE, getLabel());
		attributes.put("historyId", getHistoryId()); //$NON-NLS-1$
		attributes.put("isVisible", Boolean.valueOf(isVisible())); //$NON-NLS-1$
		if (getOwner() instanceof AbstractAnalysisRule) {
			AbstractAnalysisRule rule = (AbstractAnalysisRule) getOwner();
			attributes.put("analysisRule", rule.getId()); //$NON-NLS-1$
			attributes.put("ruleQuickfixes", Integer.valueOf(rule.getQuickFixCount())); //$NON-NLS-1$
		}
		addMarkerAttributes(attributes);
		try {
			// The type is qualified by the plugin id, as in "<pluginId>.analysisWarningMarker". On
			// failure the marker stays null, so a later call tries again.
			marker = resource.createMarker(AnalysisCorePlugin.getPluginId() + '.' + type, attributes);
		} catch (CoreException | RuntimeException e) {
			Log.severe(resource.getFullPath().toString(), e);
		}
	}

	/**
	 * Adds what subclasses know of the result (range, line) to the attributes of its marker.
	 */
	protected void addMarkerAttributes(Map<String, Object> attributes) {
		// nothing more by default
	}

	/**
	 * Deletes the analysis markers on the resource (those an earlier run left), before a run analyzes it.
	 */
	public static void deleteMarkers(IResource resource) {
		try {
			// Passing true also removes markers whose type is declared as a subtype of
			// analysisMarker. DEPTH_ZERO limits this to the resource itself, not its children.
			resource.deleteMarkers(AnalysisCorePlugin.getPluginId() + ".analysisMarker", true, IResource.DEPTH_ZERO); //$NON-NLS-1$
		} catch (CoreException e) {
			Log.severe(resource.getFullPath().toString(), e);
		}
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
			// Cleared even when the delete fails, so the result no longer holds the marker and
			// createMarker may make a new one.
			marker = null;
		}
	}

	@Override
	public void dispose() {
		removeMarker();
		super.dispose();
	}
}
