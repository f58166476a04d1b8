package com.ibm.rsaz.analysis.core.ui.model;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;

/**
 * Viewer input standing for the analysis providers of a manager.
 */
public class ProviderModel {

	/**
	 * Set once at construction and never replaced.
	 */
	private final AnalysisProviderManager manager;

	public ProviderModel(AnalysisProviderManager manager) {
		this.manager = manager;
	}
}
