/*
 * Writes report XML only for results that the violations filter has hidden, that is, results whose
 * isVisible() is false. exportRule walks one rule's results and writes the rule header just before
 * the first hidden result. It passes each hidden result to exportResult and closes with a footer
 * only if a header was written. A rule with no hidden results therefore leaves nothing in the
 * output. exportResult creates fileManager on first use and writes one result tag carrying a file
 * id and a line number.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.reporting;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResult;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.reporting.UniqueFileManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/**
 * Exports a list of the results that have been ignored via the violations
 * filter.
 */
public class ExportIgnoredResultRuleData extends ExportAllRuleData {
	/** <result fileId="file id" line="line number"/> */
	private static final String RESULT_TAG_TEMPLATE = "		<result fileId=\"{0}\" line=\"{1}\"/>"; //$NON-NLS-1$

	/**
	 * @see ExportAllRuleData#exportRule(java.io.Writer,
	 * com.ibm.rsaz.analysis.core.history.AnalysisHistory,
	 * com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule)
	 */
	protected void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		if (results != null && results.size() > 0) {
			// The header is written lazily, so a rule whose results are all visible produces no
			// empty rule element.
			boolean wroteRuleHeader = false;
			Iterator<AbstractAnalysisResult> iterator = results.iterator();
			while (iterator.hasNext()) {
				AbstractAnalysisResult child = iterator.next();
				if (!child.isVisible()) { // if ignored, write it out;
											// otherwise skip it
					if (!wroteRuleHeader) {
						writeRuleHeader(writer, rule);
						wroteRuleHeader = true;
					}
					exportResult(writer, history, child);
				}
			}
			// The footer is written only when a header was written, which keeps the opening and
			// closing tags paired.
			if (wroteRuleHeader) {
				writeFooter(writer, rule);
			}
		}
	}

	/**
	 * Writes the (ignored) result to the writer
	 */
	@Override
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult element)
			throws IOException {
		CodeReviewResult resultElement = (CodeReviewResult) element;
		// The visibility check is repeated here, so a direct call with a visible result writes
		// nothing.
		if (!resultElement.isVisible()) {
			// fileManager is created on the first ignored result and reused for every later one,
			// so all file ids come from one manager.
			if (fileManager == null) {
				fileManager = new UniqueFileManager();
			}
			writer.write(Messages.bind(
					RESULT_TAG_TEMPLATE,
					new Object[] { Integer.toString(fileManager.addFile(resultElement.getResourceName())),
							Integer.toString(resultElement.getLineNumber()) }) + AnalysisConstants.LINE_SEPARATOR);
		}
	}
}
