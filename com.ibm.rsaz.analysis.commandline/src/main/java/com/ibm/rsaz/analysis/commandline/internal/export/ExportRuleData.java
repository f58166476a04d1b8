/*
 * Writes an XML REPORT of the rules selected in an analysis history, grouped under each selected
 * provider. exportElement opens the report and passes each provider in the selection to
 * exportProvider. exportProvider brackets that provider's rules with the inherited header and
 * footer, and emits one line per rule through exportRule.
 */
package com.ibm.rsaz.analysis.commandline.internal.export;

import com.ibm.rsaz.analysis.commandline.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.AbstractAnalysisXMLWriter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * Exports rule performed for all providers
 * </p>
 */
public class ExportRuleData extends AbstractAnalysisXMLWriter {

	private static final String TAG0 = "<REPORT title=\"{0}\">";

	private static final String TAG0_END = "</REPORT>";

	private static final String TAG1 = "\t\t<{0} name=\"{1}\" severityImage=\"{2}\"/>";

	public void exportElement(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String srcTitle) throws IOException {
		writer.write(AnalysisConstants.LINE_SEPARATOR);
		// The history id fills the placeholder in the localized title, and the result then fills
		// the title attribute of TAG0.
		String title = Messages.bind(Messages.report_title_executed_rules, history.getHistoryId());
		writer.write(Messages.bind(TAG0, title));
		Collection<AbstractAnalysisElement> ownedElements = history.getSelectAnalysisElements();
		// Only provider elements produce output at this level, and rules are written inside
		// exportProvider. A selected rule whose provider is not itself selected therefore never
		// appears.
		for (AbstractAnalysisElement element : ownedElements) {
			// element type 1: provider
			if (element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_PROVIDER) {
				exportProvider(monitor, writer, history, (AbstractAnalysisProvider) element);
			}
		}
		writer.write(TAG0_END);
	}

	/**
	 * Exports the selected rules of the given provider
	 * 
	 * @param monitor
	 * @param writer
	 * @param history
	 * @param provider
	 */
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider) throws IOException {
		writeHeader(writer, provider);
		// Each provider rescans the whole selection, so rules appear in selection order within
		// their group. With 3 providers and 50 selected elements, this makes 150 type checks.
		Collection<AbstractAnalysisElement> ownedElements = history.getSelectAnalysisElements();
		for (AbstractAnalysisElement element : ownedElements) {
			// element type 3: rule
			if (element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE
					&& element.getProvider().equals(provider))
				exportRule(writer, history, (AbstractAnalysisRule) element);
		}

		writeFooter(writer, provider);
	}

	public void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule)
			throws IOException {
		// The tag name is looked up in the tag table by the rule's type code. The label is
		// XML-encoded so that parameter text cannot break the name attribute, and writeImage
		// supplies the severity attribute.
		writer.write(Messages.bind(TAG1, new Object[] {
				AnalysisConstants.XML_ELEMENT_TAGS[rule.getElementType()],
				AnalysisCorePlugin.encodeForXML(rule.getLabelWithParameters()), writeImage(rule) }));
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}
}
