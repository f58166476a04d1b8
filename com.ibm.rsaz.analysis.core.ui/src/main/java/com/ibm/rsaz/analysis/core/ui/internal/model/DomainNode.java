package com.ibm.rsaz.analysis.core.ui.internal.model;

/**
 * Check-box state of one analysis element in the rule selection.
 */
public class DomainNode {

	/**
	 * Both flags start false, so a new node shows an empty box that is not grayed.
	 */
	private boolean checked;
	private boolean grayed;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isGrayed() {
		return grayed;
	}

	public void setGrayed(boolean grayed) {
		this.grayed = grayed;
	}
}
