/*
 * Writes an XML REPORT element that lists each resource the analysis history recorded as analyzed,
 * one RESOURCE entry per line. The report title is a localized message bound to the history id.
 */
package com.ibm.rsaz.analysis.commandline.internal.reporting;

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
import org.eclipse.osgi.util.NLS;

public class ExportScannedResource extends AbstractAnalysisXMLWriter {

	private static final String TAG0 = "<REPORT title=\"{0}\">"; //$NON-NLS-1$
	private static final String TAG0_END = "</REPORT>"; //$NON-NLS-1$
	
	/**
	 * {0} receives the resource's project-relative path, using the platform separator and already
	 * XML-encoded.
	 */
	private static final String TAG1 = "\t\t<RESOURCE path=\"{0}\"/>"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.reporting.AbstractAnalysisXMLWriter#exportElement(org.eclipse.core.runtime.IProgressMonitor, java.io.Writer, com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider, java.lang.String)
	 */
	@Override
	public void exportElement(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String srcTitle) throws IOException {

		// The leading separator starts the REPORT tag on a new line after anything the writer
		// already holds.
		writer.write(AnalysisConstants.LINE_SEPARATOR);
		String title = NLS.bind(Messages.report_title_scanned_resources, history.getHistoryId());
		writer.write(NLS.bind(TAG0, title));
		List<IResource> resources = history.getAnalyzedResources();
		// A null list produces an opening and closing REPORT tag with no entries, just as an empty
		// list does.
		if( resources!=null){
			for (IResource resource : resources) {
				// Paths use the platform separator from toOSString and are XML-encoded.
				writer.write(NLS.bind(TAG1, AnalysisCorePlugin.encodeForXML(resource.getProjectRelativePath().toOSString())));
				writer.write(AnalysisConstants.LINE_SEPARATOR);
			}
		}
		writer.write(TAG0_END);
	}


}
