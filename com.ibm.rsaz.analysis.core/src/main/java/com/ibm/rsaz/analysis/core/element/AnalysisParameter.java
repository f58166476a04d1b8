package com.ibm.rsaz.analysis.core.element;

import java.util.ArrayList;
import java.util.List;

/**
 * A named parameter of an analysis element, declared in plugin.xml. A parameter may offer a list
 * of combo values; its value is then the index into that list (for example SEVERITY).
 */
public class AnalysisParameter {

	private final String name;
	private final String label;
	private String value;
	private final List<String> comboValues = new ArrayList<String>();

	public AnalysisParameter(String name, String label, String value, String comboValues) {
		this.name = name;
		// A missing label falls back to the name, and a missing value to the empty string.
		this.label = label == null ? name : label;
		this.value = value == null ? "" : value; //$NON-NLS-1$
		if (comboValues != null && comboValues.length() > 0) {
			// Entries are trimmed, so "Low, High" gives [Low, High].
			for (String combo : comboValues.split(",")) { //$NON-NLS-1$
				this.comboValues.add(combo.trim());
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The parameter's own list, so changes to it show in the parameter.
	 */
	public List<String> getComboValues() {
		return comboValues;
	}
}
