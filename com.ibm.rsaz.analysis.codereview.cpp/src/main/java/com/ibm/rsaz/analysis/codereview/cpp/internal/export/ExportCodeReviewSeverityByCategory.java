/*
 * Writes, for each top-level category directly under an analysis provider, how many visible code
 * review results its rules produced at each severity. exportProvider wraps the output in the
 * provider header and footer and hands every direct child to exportTopLevelCategory. That method
 * zeroes the four shared counters, fills them with calculateTotals over the category's subtree,
 * and writes them between the category's own header and footer. The counters are instance fields
 * reused for every category, so the reset before each count is what keeps one category's totals
 * out of the next.
 */
package com.ibm.rsaz.analysis.codereview.cpp.internal.export;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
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
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Exports the Code Review Severity By Category
 * 
 */
public class ExportCodeReviewSeverityByCategory extends AbstractReportXMLWriter {
	/**
	 * Template whose %name% and %value% markers are swapped for a severity label and its count.
	 */
	private static final String TAG = "<value name=\"%name%\" value=\"%value%\"/>"; //$NON-NLS-1$
	private static final String NAME = "%name%"; //$NON-NLS-1$
	private static final String VALUE = "%value%"; //$NON-NLS-1$

	/**
	 * Per-category counts, valid only between the reset and the write in exportTopLevelCategory.
	 */
	private int severe = 0;
	private int warning = 0;
	private int recommendation = 0;
	private int unclassified = 0;

	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		// DO NOT NLS
		writeProviderHeader(writer, provider, title);
		if (provider.getOwnedElements() != null) {
			for (Iterator<AbstractAnalysisElement> it = provider.getOwnedElements().iterator(); it.hasNext();) {
				// Every direct child of the provider must be a DefaultAnalysisCategory; any other
				// element type makes this cast throw ClassCastException.
				DefaultAnalysisCategory child = (DefaultAnalysisCategory) it.next();
				exportTopLevelCategory(monitor, writer, history, child);
			}
		}
		// DO NOT NLS
		writeFooter(writer, provider);
	}

	protected void exportTopLevelCategory(IProgressMonitor monitor, Writer writer, AnalysisHistory history, DefaultAnalysisCategory category) throws IOException {
		// A category whose owned-element list is null writes nothing at all, not even its header.
		// An empty but non-null list still writes a block of zero counts.
		if (category.getOwnedElements() != null) {
			severe = 0;
			warning = 0;
			recommendation = 0;
			unclassified = 0;

			calculateTotals(history, category);

			writeHeader(writer, category);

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

			// Unclassified is written only when positive; the other three lines always appear,
			// even as 0.
			if (unclassified > 0) {
				tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_unclassified);
				tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(unclassified));
				writer.write(tag); // $NON-NLS-1$
				writer.write(AnalysisConstants.LINE_SEPARATOR);
			}

			writeFooter(writer, category);
		}
	}

	/**
	 * Recurses into every non-rule element, so rules in nested subcategories count toward the
	 * top-level category. For a rule with a SEVERITY parameter, each visible result is bucketed by
	 * that value: "0" recommendation, "1" warning, "2" severe, anything else unclassified. A rule
	 * at "2" with two visible results and one hidden result adds 2 to severe.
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
							// Rules lacking SEVERITY add their whole result count to unclassified,
							// hidden results included.
							unclassified += results.size();
						}
					}
				}
			}
		}
	}
}
