/*
 * Produces two kinds of report output for code review results: provider-wide severity totals, and
 * a per-result element carrying the rule's severity, icon, file and line. exportReportElements
 * only runs calculateTotals over the provider tree, filling five counter fields, and
 * exportProvider later writes those fields, so the count has to happen first. The counters are
 * never reset here, so repeated counts accumulate. exportResult stands apart from the counters: it
 * reads the severity straight from the result's owning rule and writes one element with nested
 * file and line children. All output is assembled from the string fragment constants rather than
 * from a template.
 */
package com.ibm.rsaz.analysis.codereview.cpp.internal.export;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResult;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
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

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the rule data information and severity data
 * 
 */
public class ExportRuleSeverityData extends AbstractReportXMLWriter {
	/**
	 * Each value constant is the opening part of a value element, ending at the opening quote of
	 * the value attribute; the count and TAG_CLOSE1 complete it. For example, TAG_VALUE_SEVERE,
	 * "4" and TAG_CLOSE1 give <value name="severe" value="4"/>.
	 */
	private static final String TAG_VALUE_UNCLASSIFIED = "<value name=\"unclassified\" value=\""; //$NON-NLS-1$
	private static final String TAG_VALUE_RECOMMENDATION = "<value name=\"recommendation\" value=\""; //$NON-NLS-1$
	private static final String TAG_VALUE_WARNING = "<value name=\"warning\" value=\""; //$NON-NLS-1$
	private static final String TAG_VALUE_SEVERE = "<value name=\"severe\" value=\""; //$NON-NLS-1$
	private static final String TAG_CLOSE1 = "\"/>"; //$NON-NLS-1$
	private static final String TAG_VALUE_TOTAL = "<value name=\"total\" value=\""; //$NON-NLS-1$
	private static final String TAG_LINE_END = "</line>"; //$NON-NLS-1$
	private static final String TAG_LINE = "<line>"; //$NON-NLS-1$
	/**
	 * These file tags wrap the resource name of each result as a file element.
	 */
	private static final String TAG_FILE_END = "</file>"; //$NON-NLS-1$
	private static final String TAG_FILE = "<file>"; //$NON-NLS-1$
	/**
	 * Attribute fragments used by exportResult; each opens an attribute up to its opening quote,
	 * and QUOTE closes it after the value.
	 */
	private static final String NAME_ATTRIB = " name=\""; //$NON-NLS-1$
	private static final String SEVERITY_ATTRIB = " severity=\""; //$NON-NLS-1$
	private static final String SEVERITY_ID_ATTRIB = " severityId=\""; //$NON-NLS-1$
	private static final String SEVERITY_IMAGE_ATTRIB = " severityImage=\""; //$NON-NLS-1$
	private static final String QUOTE = "\""; //$NON-NLS-1$
	private static final String TAG_OPEN = "<"; //$NON-NLS-1$
	private static final String TAG_CLOSE = ">"; //$NON-NLS-1$

	/**
	 * total counts only visible results of rules that have a SEVERITY parameter, so it can be less
	 * than the sum of the four buckets.
	 */
	private int total = 0;
	private int severe = 0;
	private int warning = 0;
	private int recommendation = 0;
	private int unclassified = 0;

	public void exportReportElements(IProgressMonitor monitor,
			Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title)
			throws IOException {
		// Calculate the totals only once
		calculateTotals(history, provider);
	}

	protected void exportProvider(IProgressMonitor monitor, Writer writer,
			AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		// DO NOT NLS
		writeProviderHeader(writer, provider, title);

		writer.write(TAG_VALUE_TOTAL);
		writer.write(Integer.toString(total)); // $NON-NLS-1$
		writer.write(TAG_CLOSE1); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_SEVERE);
		writer.write(Integer.toString(severe));
		writer.write(TAG_CLOSE1); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_WARNING);
		writer.write(Integer.toString(warning));
		writer.write(TAG_CLOSE1); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_RECOMMENDATION);
		writer.write(Integer.toString(recommendation));
		writer.write(TAG_CLOSE1); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		// Unlike the other severity exporters, this one writes unclassified even when it is 0.
		writer.write(TAG_VALUE_UNCLASSIFIED);
		writer.write(Integer.toString(unclassified));
		writer.write(TAG_CLOSE1); // $NON-NLS-1$
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		// DO NOT NLS
		writeFooter(writer, provider);
	}

	/**
	 * Depth-first walk that recurses into every non-rule element and tallies each rule's results;
	 * a null or empty result collection adds nothing. With a SEVERITY parameter, each visible
	 * result lands in the bucket named by its value ("0" recommendation, "1" warning, "2" severe,
	 * else unclassified) and also raises total by one.
	 */
	private void calculateTotals(AnalysisHistory history,
			AbstractAnalysisElement element) {
		if (element.getOwnedElements() != null) {
			for (AbstractAnalysisElement child : element.getOwnedElements()) {
				// Element type 3 is a rule; anything else is descended into
				if (child.getElementType() != AbstractLightWeightAnalysisElement.TYPE_RULE) {
					calculateTotals(history, child);
				} else {
					AbstractAnalysisRule rule = (AbstractAnalysisRule) child;
					Collection<AbstractAnalysisResult> results = history
							.getResults(rule);
					if (results != null && results.size() > 0) {
						AnalysisParameter severity = rule
								.getParameter("SEVERITY"); //$NON-NLS-1$
						if (severity != null) {
							for (AbstractAnalysisResult result : results) {
								// Only include the results that are marked as
								// visible
								if (result.isVisible()) {
									if ("0" //$NON-NLS-1$
											.equals(severity.getValue())) {
										recommendation++;
									} else if ("1" //$NON-NLS-1$
											.equals(severity.getValue())) {
										warning++;
									} else if ("2" //$NON-NLS-1$
											.equals(severity.getValue())) {
										severe++;
									} else {
										unclassified++;
									}
									total++;
								}
							}
						} else {
							// Results of a rule without SEVERITY go wholly to unclassified, hidden
							// ones included, and never to total. So a rule at "2" with two visible
							// results, plus a rule without SEVERITY that has four results, gives
							// severe 2, unclassified 4 and total 2.
							unclassified += results.size();
						}
					}
				}
			}
		}
	}

	public void exportResult(Writer writer, AnalysisHistory history,
			AbstractAnalysisResult element) throws IOException {
		// The result must be a CodeReviewResult whose owner is an AbstractAnalysisRule, or these
		// casts throw ClassCastException.
		CodeReviewResult resultElement = (CodeReviewResult) element;

		AbstractAnalysisRule rule = (AbstractAnalysisRule) resultElement
				.getOwner();

		// SEVERITY, where the rule has it, must parse as an integer; for example "1" selects entry 1
		// of the combo values as the label.
		AnalysisParameter severityParam = rule.getParameter("SEVERITY"); //$NON-NLS-1$
		int index = -1;
		String severity = null;
		if (severityParam != null) {
			// A non-numeric SEVERITY value makes parseInt throw NumberFormatException. When the
			// rule has no such parameter, index stays -1 and severity stays null, and neither
			// severity attribute is written.
			index = Integer.parseInt(severityParam.getValue());
			severity = severityParam.getComboValues().get(index);
		}

		writer.write("\t"); // $NON-NLS-1$
		writer.write("\t"); // $NON-NLS-1$
		writer.write(TAG_OPEN);
		// The element name is looked up in XML_ELEMENT_TAGS by the result's element type, and the
		// label is XML-encoded before it goes inside the name attribute.
		writer.write(AnalysisConstants.XML_ELEMENT_TAGS[resultElement
				.getElementType()]);
		writer.write(NAME_ATTRIB);
		writer.write(AnalysisCorePlugin.encodeForXML(resultElement
				.getLabelWithVariables()));
		writer.write(QUOTE);
		if (severityParam != null) {
			writer.write(SEVERITY_ATTRIB);
			writer.write(severity);
			writer.write(QUOTE);
			writer.write(SEVERITY_ID_ATTRIB);
			writer.write(Integer.toString(index));
			writer.write(QUOTE);
		}
		// The icon URL is resolved through FileLocator; if resolving throws IOException, the
		// severityImage attribute name and URL are both left out and writing continues.
		try {
			String urlStr = FileLocator.resolve(
					AnalysisCorePlugin.getImageUrl(
							AnalysisCorePlugin.getPluginId(),
							rule.getIconName())).toExternalForm();
			writer.write(SEVERITY_IMAGE_ATTRIB);
			writer.write(urlStr);
		} catch (IOException e) {
		}
		writer.write(QUOTE);
		writer.write(TAG_CLOSE);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		// Three tabs nest the file and line children one level below the two-tab result element.
		// The resource name is XML-encoded, and the line number is written as a plain decimal.
		writer.write("\t"); // $NON-NLS-1$
		writer.write("\t"); // $NON-NLS-1$
		writer.write("\t"); // $NON-NLS-1$
		writer.write(TAG_FILE);
		writer.write(AnalysisCorePlugin.encodeForXML(resultElement.getResourceName()));
		writer.write(TAG_FILE_END);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write("\t"); // $NON-NLS-1$
		writer.write("\t"); // $NON-NLS-1$
		writer.write("\t"); // $NON-NLS-1$
		writer.write(TAG_LINE);
		writer.write(Integer.toString(resultElement.getLineNumber()));
		writer.write(TAG_LINE_END);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		// Called only after the file and line children, so whatever writeFooter emits for the
		// result follows them.
		writeFooter(writer, resultElement);
	}
}
