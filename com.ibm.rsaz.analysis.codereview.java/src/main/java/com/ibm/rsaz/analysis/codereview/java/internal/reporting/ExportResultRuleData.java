/*
 * Writes each rule's visible results between a rule header and a rule footer. The header and
 * footer are written whenever the rule has any results at all. A rule whose results are all hidden
 * therefore still produces an empty header and footer pair.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.reporting;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

/**
 * Exports a list of the results in the history.
 */
public class ExportResultRuleData extends ExportAllRuleData {

	/**
	 * @see ExportAllRuleData#exportRule(java.io.Writer,
	 * com.ibm.rsaz.analysis.core.history.AnalysisHistory,
	 * com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule)
	 */
	protected void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		if (results != null && results.size() > 0) {
			writeRuleHeader(writer, rule);
			for (AbstractAnalysisResult result : results) {
				// Hidden results are skipped; ExportIgnoredResultRuleData writes exactly those
				// instead.
				if (result.isVisible()) {
					exportResult(writer, history, result);
				}
			}
			writeFooter(writer, rule);
		}
	}
}
