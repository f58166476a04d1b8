package com.ibm.rsar.analysis.core.reporting.generator;

import java.io.PrintStream;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.commandline.internal.util.AnalysisHistoryWriter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

/**
 * Writes what an analysis run found: the history on the console, XML exports and HTML reports.
 */
public class AnalysisReportGenerator {

	/** The kinds of report */
	public enum ReportType {
		XML, HTML
	}

	private final AnalysisHistory history;

	public AnalysisReportGenerator(AnalysisHistory history) {
		this.history = history;
	}

	/**
	 * Writes the rules that found results, each with its results.
	 *
	 * @return the number of results written
	 */
	public int writeHistory(PrintStream out) {
		return new AnalysisHistoryWriter().writeHistory(out, history);
	}

	/**
	 * Writes the reports of the given type into the directory.
	 */
	public void generateReports(String projectName, String directory, ReportType type, IProgressMonitor monitor) {
	}
}
