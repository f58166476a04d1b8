package com.ibm.rsaz.analysis.codereview.cpp.internal.export;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResult;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.reporting.AbstractReportXMLWriter;
import com.ibm.rsaz.analysis.core.reporting.UniqueFileManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the rule data information
 * 
 */
public class ExportAllRuleData extends AbstractReportXMLWriter {

	/**
	 * Placeholder {0} takes the numeric id from the file manager, not the resource name, and {1}
	 * the line number; three tabs nest the tag under its rule element.
	 */
	private static final String RESULT_TAG_TEMPLATE = "\t\t\t<result fileId=\"{0}\" line=\"{1}\" />"; //$NON-NLS-1$

	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult element) throws IOException {
		CodeReviewResult resultElement = (CodeReviewResult) element;
		// Only process the visible result entries
		if (resultElement.isVisible()) {
			// Create a unique file id. This is needed to shorten the results in the xml file.
			if (fileManager == null) {
				// Created lazily and then kept, so every result written by this writer shares one
				// id space and the same resource always maps to the same id.
				fileManager = new UniqueFileManager();
			}

			// Each result becomes one line, for example fileId="4" line="120".
			writer.write(Messages.bind(RESULT_TAG_TEMPLATE, new Object[] {
					Integer.toString(fileManager.addFile(resultElement.getResourceName())),
					Integer.toString(resultElement.getLineNumber()) }) + AnalysisConstants.LINE_SEPARATOR);
		}
	}
}
