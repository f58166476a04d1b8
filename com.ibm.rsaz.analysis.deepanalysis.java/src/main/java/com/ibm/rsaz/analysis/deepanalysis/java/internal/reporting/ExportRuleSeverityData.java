/*
 * Counts the visible results of a code review by the SEVERITY parameter of their rules and writes
 * those counts, and each single result, as XML. exportReportElements only walks the element tree
 * through calculateTotals and fills the five counter fields. exportProvider later writes those
 * fields between the provider header and footer, so the counts it writes are only filled once
 * exportReportElements has run. exportResult is independent of the counters and writes one element
 * per result with its severity, icon URL, file and line.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.internal.reporting;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResult;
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
 * Exporter that writes the code review report results to xml
 */
@SuppressWarnings("nls")
public class ExportRuleSeverityData extends AbstractReportXMLWriter {

	/**
	 * Fragments of the XML output; the value tags stay open after the attribute's opening quote,
	 * so TAG_CLOSE1 must follow the number to finish the self-closing element.
	 */
	private static final String TAG_VALUE_UNCLASSIFIED = "<value name=\"unclassified\" value=\"";
	private static final String TAG_VALUE_RECOMMENDATION = "<value name=\"recommendation\" value=\"";
	private static final String TAG_VALUE_WARNING = "<value name=\"warning\" value=\"";
	private static final String TAG_VALUE_SEVERE = "<value name=\"severe\" value=\"";
	private static final String TAG_CLOSE1 = "\"/>";
	private static final String TAG_VALUE_TOTAL = "<value name=\"total\" value=\"";
	private static final String TAG_LINE_END = "</line>";
	private static final String TAG_LINE = "<line>";
	private static final String TAG_FILE_END = "</file>";
	private static final String TAG_FILE = "<file>";
	private static final String NAME_ATTRIB = " name=\"";
	private static final String SEVERITY_ATTRIB = " severity=\"";
	private static final String SEVERITY_ID_ATTRIB = " severityId=\"";
	private static final String SEVERITY_IMAGE_ATTRIB = " severityImage=\"";
	private static final String QUOTE = "\"";
	private static final String TAG_OPEN = "<";
	private static final String TAG_CLOSE = ">";
	/**
	 * Running counts shared between calculateTotals and exportProvider; they start at zero only
	 * when the object is built, so a second calculateTotals pass on the same instance adds onto
	 * the earlier counts.
	 */
	private int total = 0;
	private int severe = 0;
	private int warning = 0;
	private int recommendation = 0;
	private int unclassified = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rsaz.analysis.core.reporting.AbstractReportXMLWriter#exportReportElements(org.eclipse.core.runtime.IProgressMonitor,
	 * java.io.Writer, com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider,
	 * java.lang.String)
	 */
	@Override
	public void exportReportElements(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		// Nothing is written here; the writer and title are unused and only the counters are
		// filled from the provider's element tree.
		calculateTotals(history, provider);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rsaz.analysis.core.reporting.AbstractReportXMLWriter#exportProvider(org.eclipse.core.runtime.IProgressMonitor,
	 * java.io.Writer, com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider,
	 * java.lang.String)
	 */
	@Override
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		// Writes one value element per counter in a fixed order (total, severe, warning,
		// recommendation, unclassified), each on its own line, between the provider header and
		// footer.
		writeProviderHeader(writer, provider, title);

		writer.write(TAG_VALUE_TOTAL);
		writer.write(String.valueOf(total));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_SEVERE);
		writer.write(String.valueOf(severe));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_WARNING);
		writer.write(String.valueOf(warning));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_RECOMMENDATION);
		writer.write(String.valueOf(recommendation));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		writer.write(TAG_VALUE_UNCLASSIFIED);
		writer.write(String.valueOf(unclassified));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		// Closing data
		writeFooter(writer, provider);

	}

	/**
	 * Depth-first walk: any child that is not a rule is descended into, and each rule found adds
	 * its results from the history to the counters.
	 */
	private void calculateTotals(AnalysisHistory history, AbstractAnalysisElement element) {
		if (element.getOwnedElements() != null) {
			for (AbstractAnalysisElement child : element.getOwnedElements()) {
				// Iterate over all children; element type 3 is a rule
				if (child.getElementType() != AbstractLightWeightAnalysisElement.TYPE_RULE) {
					calculateTotals(history, child);
				} else {
					AbstractAnalysisRule rule = (AbstractAnalysisRule) child;
					Collection<AbstractAnalysisResult> results = history.getResults(rule);
					// A rule with no results in the history, or a null result collection, changes
					// no counter.
					if (results != null && results.size() > 0) {
						AnalysisParameter severity = rule.getParameter("SEVERITY");
						// Without a SEVERITY parameter, every result of the rule, visible or not,
						// goes to unclassified and total is left unchanged.
						if (severity != null) {
							for (AbstractAnalysisResult result : results) {
								// Only visible results count; for example, a rule with SEVERITY
								// "1" and three results, two visible, adds 2 to warning and 2 to
								// total.
								if (result.isVisible()) {
									if ("0".equals(severity.getValue())) {
										recommendation++;
									} else if ("1".equals(severity.getValue())) {
										warning++;
									} else if ("2".equals(severity.getValue())) {
										severe++;
									} else {
										unclassified++;
									}
									total++;
								}
							}
						} else {
							// No severity
							unclassified += results.size();
						}
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rsaz.analysis.core.reporting.AbstractReportXMLWriter#exportResult(java.io.Writer, com.ibm.rsaz.analysis.core.history.
	 * AnalysisHistory, com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult)
	 */
	@Override
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult element) throws IOException {
		CodeReviewResult resultElement = (CodeReviewResult) element;
		AbstractAnalysisRule rule = (AbstractAnalysisRule) resultElement.getOwner();

		AnalysisParameter severityParam = rule.getParameter("SEVERITY");
		// When the rule has no SEVERITY parameter these stay at -1 and null, and the severity and
		// severityId attributes are left out.
		int index = -1;
		String severity = null;
		if (severityParam != null) {
			// The parameter value is used as an index into the combo labels; a value of "2" gives
			// index 2 and the third label, and severityId carries that same number.
			index = Integer.parseInt(severityParam.getValue());
			severity = severityParam.getComboValues().get(index);
		}

		// Write start data
		{
			writer.write('\t');
			writer.write('\t');
			writer.write(TAG_OPEN);
			// The element tag is picked by indexing the tag table with the result's element type.
			writer.write(AnalysisConstants.XML_ELEMENT_TAGS[resultElement.getElementType()]);
			writer.write(NAME_ATTRIB);
			writer.write(AnalysisCorePlugin.encodeForXML(resultElement.getLabelWithVariables()));
			writer.write(QUOTE);
			if (severityParam != null) {
				writer.write(SEVERITY_ATTRIB);
				writer.write(severity);
				writer.write(QUOTE);
				writer.write(SEVERITY_ID_ATTRIB);
				writer.write(String.valueOf(index));
				writer.write(QUOTE);
			}

			try {
				// The rule's icon is looked up in the core plugin and resolved to an external URL
				// before anything is written, so a failed lookup leaves no partial attribute.
				String urlStr = FileLocator.resolve(AnalysisCorePlugin.getImageUrl(AnalysisCorePlugin.getPluginId(), rule.getIconName()))
						.toExternalForm();
				writer.write(SEVERITY_IMAGE_ATTRIB);
				writer.write(urlStr);
				writer.write(QUOTE);
			} catch (IOException e) {
				// Just don't write the icon URL out
			}

			writer.write(TAG_CLOSE);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			// The file and line children are indented one tab deeper than the opening tag;
			// writeFooter then closes the element for this result.
			writer.write('\t');
			writer.write('\t');
			writer.write('\t');
			writer.write(TAG_FILE);
			writer.write(AnalysisCorePlugin.encodeForXML(resultElement.getResourceName()));
			writer.write(TAG_FILE_END);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			writer.write('\t');
			writer.write('\t');
			writer.write('\t');
			writer.write(TAG_LINE);
			writer.write(String.valueOf(resultElement.getLineNumber()));
			writer.write(TAG_LINE_END);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			// Write end data
			writeFooter(writer, resultElement);

		}
	}

}
