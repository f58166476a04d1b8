package com.ibm.rsaz.analysis.core.result;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * A code review result: a range of a source file, with its line and AST node type.
 */
public class BasicCodeReviewResult extends ResourceAnalysisResult {

	/** Node type given when the constructor names none */
	private static final int DEFAULT_NODE_TYPE = 76;

	private final String resourceName;
	private final int lineNumber;
	private final int startPositionSelection;
	private final int lengthSelection;
	protected MarkerInfo markerInfo;

	public BasicCodeReviewResult(String resourceName, int lineNumber, int startPositionSelection,
			int lengthSelection, int nodeType, IResource resource, AbstractAnalysisRule owner, String historyId,
			boolean visible) {
		super(resource, owner, historyId, visible);
		this.resourceName = resourceName;
		this.lineNumber = lineNumber;
		this.startPositionSelection = startPositionSelection;
		this.lengthSelection = lengthSelection;
		// The node type is held in MarkerInfo, which both getNodeType and the marker's nodeType
		// attribute read.
		this.markerInfo = new MarkerInfo(nodeType);
	}

	public BasicCodeReviewResult(String resourceName, int lineNumber, int startPositionSelection,
			int lengthSelection, IResource resource, AbstractAnalysisRule owner, String historyId, boolean visible) {
		// With no node type given, DEFAULT_NODE_TYPE is used.
		this(resourceName, lineNumber, startPositionSelection, lengthSelection, DEFAULT_NODE_TYPE, resource, owner,
				historyId, visible);
	}

	public String getResourceName() {
		return resourceName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getStartPositionSelection() {
		return startPositionSelection;
	}

	public int getLengthSelection() {
		return lengthSelection;
	}

	public int getStart() {
		return startPositionSelection;
	}

	public int getEnd() {
		// The end is exclusive: start 120 and length 15 give end 135.
		return startPositionSelection + lengthSelection;
	}

	public int getNodeType() {
		return markerInfo.getNodeType();
	}

	/**
	 * @return the label of the owning rule, with its parameter values
	 */
	public String getLabelWithVariables() {
		// Empty when the owner is not a rule, including after dispose.
		return getOwner() instanceof AbstractAnalysisRule ? ((AbstractAnalysisRule) getOwner())
				.getLabelWithParameters() : ""; //$NON-NLS-1$
	}

	/**
	 * @return "file:line rule label", for example "A.java:12 Avoid empty blocks"
	 */
	@Override
	public String getLabel() {
		// Keeps the text after the last slash or backslash: "src\p\A.java" gives "A.java". A name
		// with neither stays whole.
		String name = resourceName == null ? "" : resourceName.substring(resourceName.replace('\\', '/') //$NON-NLS-1$
				.lastIndexOf('/') + 1);
		return new StringBuilder(name).append(':').append(lineNumber).append(' ').append(getLabelWithVariables())
				.toString();
	}

	@Override
	protected void addMarkerAttributes(Map<String, Object> attributes) {
		// Line and character range make the marker point at the code; CHAR_END is exclusive, as
		// getEnd gives it.
		attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(lineNumber));
		attributes.put(IMarker.CHAR_START, Integer.valueOf(getStart()));
		attributes.put(IMarker.CHAR_END, Integer.valueOf(getEnd()));
		// A custom attribute, so the marker carries the same node type as the result.
		attributes.put("nodeType", Integer.valueOf(getNodeType())); //$NON-NLS-1$
	}

	/**
	 * What the result's marker records while the result is in memory.
	 */
	public static class MarkerInfo {
		private final int nodeType;

		public MarkerInfo(int nodeType) {
			this.nodeType = nodeType;
		}

		public int getNodeType() {
			return nodeType;
		}
	}
}
