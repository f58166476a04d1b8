/*
 * Holds a rule violation found in one file, with its character range and line, and turns it into a
 * workspace marker whose type follows the rule's SEVERITY parameter. createMarker makes the marker
 * at most once, and destroyMarker removes it through the superclass. equals compares rule, range,
 * line and resource, so two identical findings match.
 */
package com.ibm.rsaz.analysis.codereview.java.internal;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * A result of the review of one file on save: it lives only as a marker on the file.
 */
public class CodeReviewRealtimeResult extends ResourceAnalysisResult {

	/**
	 * Passed to the superclass as the history id and stored on the marker, so these markers carry
	 * a fixed history id.
	 */
	private static final String REALTIME = "REALTIME"; //$NON-NLS-1$

	private final int start;
	private final int end;
	private final int line;

	public CodeReviewRealtimeResult(IResource resource, AbstractAnalysisRule rule, int start, int end, int line) {
		super(resource, rule, REALTIME, true);
		this.start = start;
		this.end = end;
		this.line = line;
	}

	/**
	 * Puts a marker of the rule's severity on the file.
	 */
	public void createMarker() {
		// Does nothing on a second call once a marker exists, and makes none for a file that is
		// missing.
		if (marker != null || getResource() == null || !getResource().exists()) {
			return;
		}
		try {
			marker = getResource().createMarker(getMarkerType());
			marker.setAttribute(IMarker.MESSAGE, getOwner().getLabel());
			marker.setAttribute(IMarker.LINE_NUMBER, line);
			marker.setAttribute(IMarker.CHAR_START, start);
			marker.setAttribute(IMarker.CHAR_END, end);
			marker.setAttribute("analysisRule", getOwner().getId()); //$NON-NLS-1$
			marker.setAttribute("historyId", REALTIME); //$NON-NLS-1$
		} catch (CoreException e) {
			// If setting an attribute fails, the marker stays with the attributes set so far.
			Log.severe("", e); //$NON-NLS-1$
		}
	}

	/**
	 * Removes the marker.
	 */
	public void destroyMarker() {
		removeMarker();
	}

	private String getMarkerType() {
		// Starts at 1, so a missing parameter, a non-numeric value or an owner that is not an
		// AbstractAnalysisRule ends up as Warning.
		int severity = 1;
		if (getOwner() instanceof AbstractAnalysisRule) {
			AnalysisParameter p = ((AbstractAnalysisRule) getOwner()).getParameter("SEVERITY"); //$NON-NLS-1$
			if (p != null) {
				try {
					severity = Integer.parseInt(p.getValue());
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}
		// For example, SEVERITY "3" gives Severe, "1" gives Warning, and "0" or "-1" gives
		// Recommendation.
		String type = severity >= 2 ? "Severe" : severity == 1 ? "Warning" : "Recommendation"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return "com.ibm.rsaz.analysis.core.analysis" + type + "Marker"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getLabel() {
		return getResource().getName() + ':' + line + ' ' + getOwner().getLabel();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CodeReviewRealtimeResult)) {
			return false;
		}
		CodeReviewRealtimeResult r = (CodeReviewRealtimeResult) o;
		return r.getOwner() == getOwner() && r.start == start && r.end == end && r.line == line
				&& r.getResource().equals(getResource());
	}

	@Override
	public int hashCode() {
		// Uses only the resource and start, which equals also compares, so equal results get equal
		// hashes.
		return getResource().hashCode() * 31 + start;
	}
}
