/*
 * Writes an XML REPORT, titled with the history id, with one self-closing RESOURCE line for each
 * resource the history recorded as analyzed.
 */
package com.ibm.rsaz.analysis.commandline.internal.export;

import com.ibm.rsaz.analysis.commandline.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.AbstractAnalysisXMLWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * Exports resource data scanned
 * </p>
 */
public class ExportScannedResource extends AbstractAnalysisXMLWriter {
	private static final String TAG0 = "<REPORT title=\"{0}\">";

	private static final String TAG0_END = "</REPORT>";

	private static final String TAG1 = "\t\t<RESOURCE path=\"{0}\"/>";

	public void exportElement(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String srcTitle) throws IOException {
		writer.write(AnalysisConstants.LINE_SEPARATOR);
		String title = Messages.bind(Messages.report_title_scanned_resources, history
				.getHistoryId());
		writer.write(Messages.bind(TAG0, title));
		List<IResource> resources = history.getAnalyzedResources();
		// A null resource list yields an empty REPORT element rather than an error, so the opening
		// and closing tags always pair.
		if (resources != null) {
			for (IResource resource : resources) {
				// Paths are project-relative, so two resources with the same relative path in
				// different projects print identical lines. Encoding keeps quotes and ampersands
				// in a path from breaking the attribute.
				writer
						.write(Messages.bind(TAG1, AnalysisCorePlugin.encodeForXML(resource.getProjectRelativePath().toOSString())));
				writer.write(AnalysisConstants.LINE_SEPARATOR);
			}
		}
		writer.write(TAG0_END);
	}
}
