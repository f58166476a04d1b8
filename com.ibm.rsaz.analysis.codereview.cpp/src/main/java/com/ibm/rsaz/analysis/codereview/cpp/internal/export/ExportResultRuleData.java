package com.ibm.rsaz.analysis.codereview.cpp.internal.export;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

/**
 * Writes the rule data information for results that have not been filtered.
 * 
 */
public class ExportResultRuleData extends ExportAllRuleData {

	/**
	 * The rule header and footer are written whenever the rule has any results, even if none are
	 * visible, which yields an empty rule element.
	 */
	protected void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		if (results != null && results.size() > 0) {
			writeRuleHeader(writer, rule);
			for (AbstractAnalysisResult child : results) {
				// Only process the visible result entries
				if (child.isVisible()) {
					exportResult(writer, history, child);
				}
			}
			writeFooter(writer, rule);
		}
	}

}
