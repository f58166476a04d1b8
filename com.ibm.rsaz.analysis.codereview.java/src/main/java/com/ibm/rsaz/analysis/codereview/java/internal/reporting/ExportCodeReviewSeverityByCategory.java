package com.ibm.rsaz.analysis.codereview.java.internal.reporting;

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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Allows for a report to write out the severity of the CodeRview rules and the
 * counts.
 * 
 * 
 */
public class ExportCodeReviewSeverityByCategory extends AbstractReportXMLWriter {

	/**
	 * Template for one severity row; the id, name and value placeholders below are replaced in
	 * turn, so every placeholder must appear exactly as in the constants.
	 */
	private static final String TAG = "<value id=\"%id%\" name=\"%name%\" value=\"%value%\"/>"; //$NON-NLS-1$

	private static final String NAME = "%name%"; //$NON-NLS-1$
	private static final String ID = "%id%"; //$NON-NLS-1$
	private static final String VALUE = "%value%"; //$NON-NLS-1$

	/**
	 * Per-category counters, reset at the start of each top-level category; an instance therefore
	 * must not export two categories at once.
	 */
	private int blocker = 0;
	private int major = 0;
	private int info = 0;
	private int unclassified = 0;
	private int critical = 0;
	private int minor = 0;

	/**
	 * The provider the generates the XML summary for all the rule severity
	 * counts.
	 * 
	 * @param monitor
	 *            The progress monitor, related to the report generation.
	 * @param writer
	 *            The writer, that writes out the char tree.
	 * @param history
	 *            The analysis history, that has recorded the results.
	 * @param provider
	 *            The provider in question.
	 * @param title
	 *            The title of the report (optional).
	 * @exception IOException
	 */
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {

		// Write the provider node
		writeProviderHeader(writer, provider, title);

		// For each top level category.
		if (provider.getOwnedElements() != null) {
			for (AbstractAnalysisElement element : provider.getOwnedElements()) {
				// Every top-level owned element of the provider is assumed to be a category; any
				// other element type fails this cast.
				DefaultAnalysisCategory child = (DefaultAnalysisCategory) element;
				exportTopLevelCategory(monitor, writer, history, child);
			}
		}

		// Close off the provider node
		writeFooter(writer, provider);
	}

	/**
	 * Visits a top level category, simply to iterate to the rules, to count the
	 * severity.
	 * 
	 * @param monitor
	 *            The progress monitor, related to the report generation.
	 * @param writer
	 *            The writer, that writes out the char tree.
	 * @param history
	 *            The analysis history, that has recorded the results.
	 * @param category
	 *            The category in question.
	 * @exception IOException
	 */
	protected void exportTopLevelCategory(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			DefaultAnalysisCategory category) throws IOException {

		// Does this category have any owned element.
		if (category.getOwnedElements() == null)
			return;

		// Reset before counting so each category reports only its own results and not the running
		// totals of earlier categories.
		blocker = 0;
		major = 0;
		info = 0;
		unclassified = 0;
		critical = 0;
		minor = 0;

		// Count the results per severity.
		calculateTotals(history, category);

		// Write out the category header node
		writeHeader(writer, category);

		// Lets add the severity counts.
		boolean severity5 = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean(
				"com.ibm.rsaz.analysis.core.analysisSeverityLevels", false); //$NON-NLS-1$
		// With five severity levels enabled each level gets its own row, ids 4 down to 0;
		// otherwise three rows are written.
		if (severity5) {

			String tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_blocker);
			tag = AnalysisCorePlugin.replace(tag, ID, "4"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(blocker));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_critical);
			tag = AnalysisCorePlugin.replace(tag, ID, "3"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(critical));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_major);
			tag = AnalysisCorePlugin.replace(tag, ID, "2"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(major));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_minor);
			tag = AnalysisCorePlugin.replace(tag, ID, "1"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(minor));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_info);
			tag = AnalysisCorePlugin.replace(tag, ID, "0"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(info));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		} else {

			// Three-level mode folds blocker, critical and major into one severe row with id 2,
			// for example 1 + 2 + 3 gives 6; unclassified is never written in either mode.
			String tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_severe);
			tag = AnalysisCorePlugin.replace(tag, ID, "2"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE,
					Integer.toString(blocker + critical + major));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_warning);
			tag = AnalysisCorePlugin.replace(tag, ID, "1"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(minor));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = TAG;
			tag = AnalysisCorePlugin.replace(tag, NAME, CoreMessages.label_parameter_severity_recommendation);
			tag = AnalysisCorePlugin.replace(tag, ID, "0"); //$NON-NLS-1$ 
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(info));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		}

		// Close off the category node
		writeFooter(writer, category);
	}

	/**
	 * Calculate the total counts.
	 * 
	 * @param history
	 *            The analysis history, that has recorded the results.
	 * @param element
	 *            The analysis element.
	 */
	private void calculateTotals(AnalysisHistory history, AbstractAnalysisElement element) {

		// Go through the children, categories and rules.
		if (element.getOwnedElements() != null) {
			// Recurses through nested categories so rules at any depth count toward the top-level
			// category being exported.
			for (AbstractAnalysisElement child : element.getOwnedElements()) {

				// Element type 3 is a rule; anything else is descended into.
				if (child.getElementType() != AbstractLightWeightAnalysisElement.TYPE_RULE) {
					calculateTotals(history, child);
					continue;
				}

				AbstractAnalysisRule rule = (AbstractAnalysisRule) child;
				Collection<AbstractAnalysisResult> results = history.getResults(rule);
				// Rules with no recorded results add nothing, even to unclassified.
				if (results != null && results.size() > 0) {

					// Get the parameter
					AnalysisParameter severity = rule.getParameter("SEVERITY"); //$NON-NLS-1$
					// A rule without a SEVERITY parameter counts every result as unclassified,
					// hidden ones included, unlike the per-result loop below.
					if (severity != null) {

						for (AbstractAnalysisResult result : results) {

							// Hidden results, such as those a quick fix only hides, are left out
							// of the counts.
							if (!result.isVisible())
								continue;

							// Any value other than "0" to "4" falls through to unclassified.
							if ("0".equals(severity.getValue())) { //$NON-NLS-1$ 
								info++;
							} else if ("2".equals(severity.getValue())) { //$NON-NLS-1$ 
								major++;
							} else if ("3".equals(severity.getValue())) { //$NON-NLS-1$ 
								critical++;
							} else if ("1".equals(severity.getValue())) { //$NON-NLS-1$ 
								minor++;
							} else if ("4".equals(severity.getValue())) { //$NON-NLS-1$ 
								blocker++;
							} else {
								unclassified++;
							}
						}
					} else {
						unclassified += results.size();
					}

				}

			}
		}
	}

}
