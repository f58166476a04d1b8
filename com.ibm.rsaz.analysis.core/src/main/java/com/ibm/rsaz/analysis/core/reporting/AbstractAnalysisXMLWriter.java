package com.ibm.rsaz.analysis.core.reporting;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Base of the XML exporters: export writes what exportElement writes.
 */
public abstract class AbstractAnalysisXMLWriter implements IAnalysisWriter {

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

	public void export(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {
		// Subclasses shape the output through exportElement; export adds nothing around it.
		exportElement(monitor, writer, history, provider, title);
	}

	/**
	 * Writes the XML of the history, for the provider or the whole run.
	 */
	public abstract void exportElement(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException;

	/**
	 * Opens the element of the provider.
	 */
	protected void writeHeader(Writer writer, AbstractAnalysisProvider provider) throws IOException {
		// Indented by one tab, matching the tab writeFooter puts before the closing tag.
		writeElementHeader(writer, provider, "\t"); //$NON-NLS-1$
	}

	protected void writeFooter(Writer writer, AbstractAnalysisProvider provider) throws IOException {
		// The closing tag uses the same XML_ELEMENT_TAGS entry as the opening one, indexed by
		// element type, so the two match.
		writer.write("\t</" + AnalysisConstants.XML_ELEMENT_TAGS[provider.getElementType()] + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}

	/**
	 * @return the URL of the rule's icon in the core plug-in, or an empty text when it is not there
	 */
	protected String writeImage(AbstractAnalysisRule rule) {
		return imageUrl(rule);
	}

	static String imageUrl(AbstractAnalysisElement element) {
		try {
			URL url = AnalysisCorePlugin.getImageUrl(AnalysisCorePlugin.getPluginId(), element.getIconName());
			// A missing or unresolvable icon gives an empty text, so the attribute is written
			// empty instead of failing the export. FileLocator.resolve turns a bundle URL into a
			// file or jar URL.
			return url == null ? "" : FileLocator.resolve(url).toExternalForm(); //$NON-NLS-1$
		} catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	static void writeElementHeader(Writer writer, AbstractAnalysisElement element, String indent) throws IOException {
		// Id and label are XML-encoded; the tag name comes from the constant table.
		writer.write(indent + "<" + AnalysisConstants.XML_ELEMENT_TAGS[element.getElementType()] //$NON-NLS-1$
				+ " id=\"" + AnalysisCorePlugin.encodeForXML(element.getId()) //$NON-NLS-1$
				+ "\" name=\"" + AnalysisCorePlugin.encodeForXML(element.getLabel()) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}
}
