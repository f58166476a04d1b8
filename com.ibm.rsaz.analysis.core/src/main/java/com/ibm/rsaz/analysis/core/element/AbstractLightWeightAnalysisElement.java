package com.ibm.rsaz.analysis.core.element;

/**
 * Common base of analysis elements and analysis results: both have a label and an element type.
 */
public abstract class AbstractLightWeightAnalysisElement {

	/** Element type of a provider */
	public static final int TYPE_PROVIDER = 1;
	/** Element type of a category */
	public static final int TYPE_CATEGORY = 2;
	/** Element type of a rule */
	public static final int TYPE_RULE = 3;
	/** Element type of a result */
	public static final int TYPE_RESULT = 4;

	private String label;

	/**
	 * Null until set; initialize sets it from the declaration's label attribute.
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return 1 provider, 2 category, 3 rule, 4 result
	 */
	public abstract int getElementType();
}
