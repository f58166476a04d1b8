package com.ibm.rsaz.analysis.core.result;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;

/**
 * A result found by a rule in one analysis run. An invisible result is an ignored one.
 */
public abstract class AbstractAnalysisResult extends AbstractLightWeightAnalysisElement {

	private AbstractAnalysisElement owner;
	private String historyId;
	private boolean visible = true;

	protected AbstractAnalysisResult(AbstractAnalysisElement owner, String historyId, boolean visible) {
		this.owner = owner;
		this.historyId = historyId;
		this.visible = visible;
	}

	public AbstractAnalysisElement getOwner() {
		return owner;
	}

	/**
	 * Moving the result to another element also changes its icon to the new owner's.
	 */
	public void setOwner(AbstractAnalysisElement owner) {
		this.owner = owner;
	}

	public String getHistoryId() {
		return historyId;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the icon of the owning element
	 */
	public String getIconName() {
		// Null after dispose, so a disposed result has no icon.
		return owner == null ? null : owner.getIconName();
	}

	public int getElementType() {
		return TYPE_RESULT;
	}

	/**
	 * Releases the result once it is no longer part of its history.
	 */
	public void dispose() {
		// Only the owner link is dropped; the history id and visibility stay.
		owner = null;
	}
}
