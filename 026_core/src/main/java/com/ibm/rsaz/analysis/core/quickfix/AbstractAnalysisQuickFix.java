package com.ibm.rsaz.analysis.core.quickfix;

/**
 * Base of quick fixes; the id and label come from the fix's declaration with its rule.
 */
public abstract class AbstractAnalysisQuickFix implements IAnalysisQuickFix {

	private String id;
	private String label;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return true while the fix only computes a preview of its change
	 */
	protected boolean isInPreviewMode() {
		return false;
	}
}
