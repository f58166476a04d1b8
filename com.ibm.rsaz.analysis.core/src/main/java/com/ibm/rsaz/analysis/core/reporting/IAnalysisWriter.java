package com.ibm.rsaz.analysis.core.reporting;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

/**
 * An exporter contributed to the analysisExport extension point.
 */
public interface IAnalysisWriter {

	/**
	 * Id, label and description describe the writer; AbstractAnalysisXMLWriter keeps them as
	 * given.
	 */
	void setId(String id);

	void setLabel(String label);

	void setDescription(String description);

	/**
	 * Writes the history's data of the provider, or of the whole run when provider is null.
	 */
	void export(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String label) throws IOException;
}
