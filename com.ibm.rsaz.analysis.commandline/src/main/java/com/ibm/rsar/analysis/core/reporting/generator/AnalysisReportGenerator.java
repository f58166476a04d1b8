package com.ibm.rsar.analysis.core.reporting.generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

import com.ibm.rsaz.analysis.commandline.internal.commands.AnalyzeCommand;
import com.ibm.rsaz.analysis.commandline.internal.util.AnalysisHistoryWriter;
import com.ibm.rsaz.analysis.commandline.internal.util.AnalysisReportWriter;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;

/**
 * Writes what an analysis run found: the history on the console, XML exports and HTML reports.
 */
public class AnalysisReportGenerator {

	/** The kinds of report */
	public enum ReportType {
		XML, HTML
	}

	private static final String EXPORT_POINT = "com.ibm.rsaz.analysis.core.analysisExport"; //$NON-NLS-1$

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
	 * Writes the reports of the given type into the directory. XML: each exporter of the extension point
	 * analysisExport writes &lt;directory&gt;/&lt;exporter id&gt;.xml, the top-level ones (no provider) for the
	 * run, the others for their provider when it was selected. HTML: the report site of AnalysisReportWriter.
	 */
	public void generateReports(String projectName, String directory, ReportType type, IProgressMonitor monitor) {
		// The HTML path writes through AnalysisReportWriter with a new command carrying only the
		// directory and project name. The monitor is not used there.
		if (type == ReportType.HTML) {
			AnalyzeCommand command = new AnalyzeCommand();
			command.setReportDirectory(directory);
			command.setProjectName(projectName);
			new AnalysisReportWriter(command, history).writeReports();
			return;
		}
		// The result of mkdirs is not checked. A directory that cannot be made shows up as an
		// IOException for each file.
		new File(directory).mkdirs();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXPORT_POINT)) {
			String providerId = element.getAttribute("provider"); //$NON-NLS-1$
			AbstractAnalysisProvider provider = null;
			// A missing or empty provider attribute marks a top-level exporter, which runs for
			// every run.
			if (providerId != null && providerId.length() > 0) {
				provider = selectedProvider(providerId);
				// Exporters of providers that were not selected are skipped and write no file.
				if (provider == null) {
					continue;
				}
			}
			String id = element.getAttribute("id"); //$NON-NLS-1$
			File file = new File(directory, id + ".xml"); //$NON-NLS-1$
			// Each exporter failure is logged with the file path, and the loop goes on with the
			// next exporter.
			try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) { //$NON-NLS-1$
				IAnalysisWriter export = (IAnalysisWriter) element.createExecutableExtension("class"); //$NON-NLS-1$
				export.setId(id);
				export.setLabel(element.getAttribute("label")); //$NON-NLS-1$
				export.setDescription(element.getAttribute("description")); //$NON-NLS-1$
				// The XML declaration is written here, so the exporter writes only what follows
				// it.
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
				export.export(monitor, writer, history, provider, element.getAttribute("label")); //$NON-NLS-1$
			} catch (IOException | CoreException e) {
				Log.severe(file.getPath(), e);
			}
		}
	}

	private AbstractAnalysisProvider selectedProvider(String providerId) {
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			// Only the selected elements are searched, and the first provider with the given id
			// wins.
			if (element instanceof AbstractAnalysisProvider && providerId.equals(element.getId())) {
				return (AbstractAnalysisProvider) element;
			}
		}
		return null;
	}
}
