package com.ibm.rsaz.analysis.core.reporting;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Base of the XML writers that give the report data of a provider: provider, categories, rules and
 * results as nested elements. Subclasses override the export hooks.
 */
public abstract class AbstractReportXMLWriter implements IAnalysisWriter {

	/** File ids of the results written so far; created by the subclass when it needs one */
	protected UniqueFileManager fileManager;

	private String id;
	private String label;
	private String description;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void export(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title) throws IOException {
		exportReportElements(monitor, writer, history, provider, title);
		if (provider != null) {
			exportProvider(monitor, writer, history, provider, title);
		}
	}

	/**
	 * First step of an export: nothing by default.
	 */
	public void exportReportElements(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {
	}

	/**
	 * Writes the provider element with its categories, rules and results.
	 */
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {
		writeProviderHeader(writer, provider, title);
		exportChildren(writer, history, provider);
		writeFooter(writer, provider);
	}

	private void exportChildren(Writer writer, AnalysisHistory history, AbstractAnalysisElement element) throws IOException {
		if (element.getOwnedElements() == null) {
			return;
		}
		for (AbstractAnalysisElement child : element.getOwnedElements()) {
			if (child instanceof AbstractAnalysisRule) {
				exportRule(writer, history, (AbstractAnalysisRule) child);
			} else if (child instanceof DefaultAnalysisCategory) {
				writeHeader(writer, (DefaultAnalysisCategory) child);
				exportChildren(writer, history, child);
				writeFooter(writer, child);
			}
		}
	}

	/**
	 * Writes a rule with its results, when it has any.
	 */
	protected void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		if (results != null && !results.isEmpty()) {
			writeRuleHeader(writer, rule);
			for (AbstractAnalysisResult result : results) {
				exportResult(writer, history, result);
			}
			writeFooter(writer, rule);
		}
	}

	/**
	 * Writes one result: nothing by default.
	 */
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult result) throws IOException {
	}

	protected void writeProviderHeader(Writer writer, AbstractAnalysisProvider provider, String title) throws IOException {
		writer.write("<" + AnalysisConstants.XML_ELEMENT_TAGS[provider.getElementType()] + " id=\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ AnalysisCorePlugin.encodeForXML(provider.getId()) + "\" label=\"" //$NON-NLS-1$
				+ AnalysisCorePlugin.encodeForXML(provider.getLabel()) + "\" title=\"" //$NON-NLS-1$
				+ AnalysisCorePlugin.encodeForXML(title) + "\">" + AnalysisConstants.LINE_SEPARATOR); //$NON-NLS-1$
	}

	protected void writeHeader(Writer writer, DefaultAnalysisCategory category) throws IOException {
		writeElementHeader(writer, category);
	}

	protected void writeRuleHeader(Writer writer, AbstractAnalysisRule rule) throws IOException {
		writeElementHeader(writer, rule);
	}

	private void writeElementHeader(Writer writer, AbstractAnalysisElement element) throws IOException {
		writer.write("<" + AnalysisConstants.XML_ELEMENT_TAGS[element.getElementType()] + " id=\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ AnalysisCorePlugin.encodeForXML(element.getId()) + "\" label=\"" //$NON-NLS-1$
				+ AnalysisCorePlugin.encodeForXML(element.getLabel()) + "\">" + AnalysisConstants.LINE_SEPARATOR); //$NON-NLS-1$
	}

	/**
	 * Closes the element of a provider, category, rule or result.
	 */
	protected void writeFooter(Writer writer, AbstractLightWeightAnalysisElement element) throws IOException {
		writer.write("</" + AnalysisConstants.XML_ELEMENT_TAGS[element.getElementType()] + ">" //$NON-NLS-1$ //$NON-NLS-2$
				+ AnalysisConstants.LINE_SEPARATOR);
	}
}
