/*
 * Writes one result XML element for each visible code review result, giving the line number and a
 * numeric file id obtained from the file manager for the resource name; invisible results produce
 * no output.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.reporting;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResult;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.reporting.AbstractReportXMLWriter;
import com.ibm.rsaz.analysis.core.reporting.UniqueFileManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.io.IOException;
import java.io.Writer;

public class ExportAllRuleData extends AbstractReportXMLWriter {

	/**
	 * {0} is filled with the file id and {1} with the line number.
	 */
	private static final String RESULT_TAG_TEMPLATE = "\t\t\t<result fileId=\"{0}\" line=\"{1}\" />"; //$NON-NLS-1$

	
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult element) throws IOException{
		CodeReviewResult resultElement = (CodeReviewResult) element;
		
		// The file manager is created lazily on the first visible result, and later calls reuse
		// it, so ids come from one shared manager.
		if(resultElement.isVisible()){
			// Ensure we have a file manager to process with
			if(fileManager==null)
				fileManager = new UniqueFileManager();
			
			// Write out the result information
			StringBuilder buffer = new StringBuilder();
			// The file id is whatever addFile returns for the resource name, converted to text.
			buffer.append(Messages.bind(RESULT_TAG_TEMPLATE, new Object[]{
						Integer.toString(fileManager.addFile(resultElement.getResourceName())),
						Integer.toString(resultElement.getLineNumber())
						}));
			
			// Add the new line
			buffer.append(AnalysisConstants.LINE_SEPARATOR);
			
			// Write to the writer
			writer.write(buffer.toString());
		}
	}
}
