package com.ibm.rsaz.analysis.core.internal.history.exporter;

/**
 * Exports the analysis histories into a folder.
 */
public class SAAnalysisHistoryExporter {

	private static final SAAnalysisHistoryExporter INSTANCE = new SAAnalysisHistoryExporter();

	public static SAAnalysisHistoryExporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes every history into the folder of the given path.
	 */
	public void exportAllHistories(String path) {
	}
}
