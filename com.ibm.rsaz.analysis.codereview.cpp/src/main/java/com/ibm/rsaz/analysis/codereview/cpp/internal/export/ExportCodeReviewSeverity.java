/*
 * Counts visible code review results by rule severity across an analysis provider's element tree,
 * then writes the counts as value elements inside the provider's report section.
 * exportReportElements only runs the count and stores it in the four counter fields.
 * exportProvider later reads those fields and writes severe, warning and recommendation every
 * time, but unclassified only when it is above zero. The counters are never reset in this class,
 * so the count must be taken before exportProvider runs, and a second count adds onto the first.
 */
package com.ibm.rsaz.analysis.codereview.cpp.internal.export;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.AbstractReportXMLWriter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Exports the Code Review Severity
 * 
 */
public class ExportCodeReviewSeverity extends AbstractReportXMLWriter {
	/**
	 * TAG is a template whose %name% and %value% markers are swapped, through
	 * AnalysisCorePlugin.replace, for a severity label and its count.
	 */
	private static final String TAG = "<value name=\"%name%\" value=\"%value%\"/>"; //$NON-NLS-1$
	private static final String NAME = "%name%"; //$NON-NLS-1$
	private static final String VALUE = "%value%"; //$NON-NLS-1$

	/**
	 * Running totals filled by calculateTotals; they start at zero and only grow.
	 */
	private int severe = 0;
	private int warning = 0;
	private int recommendation = 0;
	private int unclassified = 0;

	public void exportReportElements(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		// Calculate the totals only once
		calculateTotals(history, provider);
	}

	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		// DO NOT NLS
		writeProviderHeader(writer, provider, title);

		String tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_severe);
		tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(severe));
		writer.write(tag); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_warning);
		tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(warning));
		writer.write(tag); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_recommendation);
		tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(recommendation));
		writer.write(tag); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		// An unclassified line appears only when at least one result was counted as unclassified;
		// the other three lines are written even when their count is 0.
		if (unclassified > 0) {
			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_unclassified);
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(unclassified));
			writer.write(tag); // $NON-NLS-1$
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		}

		// DO NOT NLS
		writeFooter(writer, provider);
	}

	/**
	 * Walks the owned elements depth first, recursing into every non-rule element and tallying
	 * each rule's results from history. A rule whose result collection is null or empty adds
	 * nothing. With a SEVERITY parameter, each visible result goes to the bucket its value names:
	 * "0" recommendation, "1" warning, "2" severe, anything else unclassified. So a rule at "1"
	 * with three results, two of them visible, adds 2 to warning.
	 */
	private void calculateTotals(AnalysisHistory history, AbstractAnalysisElement element) {
		if (element.getOwnedElements() != null) {
			for (AbstractAnalysisElement child : element.getOwnedElements()) {
				// Element type 3 is a rule; anything else is descended into
				if (child.getElementType() != AbstractLightWeightAnalysisElement.TYPE_RULE) {
					calculateTotals(history, child);
				} else {
					AbstractAnalysisRule rule = (AbstractAnalysisRule) child;
					Collection<AbstractAnalysisResult> results = history.getResults(rule);
					if (results != null && results.size() > 0) {
						AnalysisParameter severity = rule.getParameter("SEVERITY"); //$NON-NLS-1$
						if (severity != null) {
							for (AbstractAnalysisResult result : results) {
								// Only include the results that are marked as visible
								if (result.isVisible()) {
									if ("0".equals(severity.getValue())) { //$NON-NLS-1$
										recommendation++;
									} else if ("1".equals(severity.getValue())) { //$NON-NLS-1$
										warning++;
									} else if ("2".equals(severity.getValue())) { //$NON-NLS-1$
										severe++;
									} else {
										unclassified++;
									}
								}
							}
						} else {
							// Without a SEVERITY parameter the whole result count goes to
							// unclassified, visible or not: four results with one hidden add 4.
							unclassified += results.size();
						}
					}
				}
			}
		}
	}
}
