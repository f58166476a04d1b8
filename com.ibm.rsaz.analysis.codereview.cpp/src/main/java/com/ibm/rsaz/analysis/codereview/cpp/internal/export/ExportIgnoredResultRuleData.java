package com.ibm.rsaz.analysis.codereview.cpp.internal.export;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResult;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.reporting.UniqueFileManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;

/**
 * Writes the rule data information for ignored results that have not been filtered.
 * 
 */
public class ExportIgnoredResultRuleData extends ExportAllRuleData {

	/**
	 * Two tabs here against three in the parent template, and no space before "/>".
	 */
	private static final String RESULT_TAG_TEMPLATE = "\t\t<result fileId=\"{0}\" line=\"{1}\"/>"; //$NON-NLS-1$


	/**
	 * Writes the rule element only when at least one result is hidden.
	 */
	protected void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		if (results != null && results.size() > 0) {
			// Keep a buffer of the results since we don't want to print the result tag if no ignored results were found.
			StringBuffer sb = new StringBuffer();
			// Results are rendered into a buffer first, so the rule header is decided only after
			// the whole list has been seen.
			for (AbstractAnalysisResult child : results) {
				// Only process the invisible result entries (that way we only get the ignored entries)
				if (!child.isVisible()) {
					StringWriter resultWriter = new StringWriter();
					exportResult(resultWriter, history, child);
					sb.append(resultWriter.toString());
				}
			}

			// An empty buffer means every result was visible, so the rule is left out completely.
			if (sb.length() > 0) {
				writeRuleHeader(writer, rule);
				writer.write(sb.toString());
				writeFooter(writer, rule);
			}
		}
	}

	@Override
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult element) throws IOException {
		// Overrides the parent to keep only results that are not visible; it shares the parent's
		// lazily created file manager field.
		CodeReviewResult resultElement = (CodeReviewResult) element;
		// Only process the invisible result entries (that way we only get the ignored entries)
		if (!resultElement.isVisible()) {
			// Create a unique file id. This is needed to shorten the results in the xml file.
			if (fileManager == null) {
				fileManager = new UniqueFileManager();
			}

			writer.write(Messages.bind(RESULT_TAG_TEMPLATE, new Object[] {
					Integer.toString(fileManager.addFile(resultElement.getResourceName())),
					Integer.toString(resultElement.getLineNumber()) }) + AnalysisConstants.LINE_SEPARATOR);
		}
	}
}
