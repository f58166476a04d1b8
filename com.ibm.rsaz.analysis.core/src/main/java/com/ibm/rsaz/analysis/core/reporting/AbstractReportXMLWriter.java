/*
 * Writes the report XML as a tree whose indentation follows depth: the provider element at column
 * zero, categories at one tab, rules at two and results at three. Each export starts with an empty
 * file list, so file ids restart at 1 and no file names carry over from an earlier export. Opening
 * and closing tags take their names from AnalysisConstants.XML_ELEMENT_TAGS by element type, and
 * the writeEnd helper writes every closing tag, so a header and its footer must use the same
 * indent.
 */
package com.ibm.rsaz.analysis.core.reporting;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Base of the XML writers that feed a provider's reports. export runs exportReportElements, then
 * exportProvider, which by default writes the provider element with its selected categories, rules
 * and results, and the files the results named through fileManager.
 */
public abstract class AbstractReportXMLWriter extends AbstractAnalysisXMLWriter {

	/** Numbers the files of the results; made on first use by the writers */
	protected UniqueFileManager fileManager;

	public void exportElement(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {
		// Cleared first so that only files numbered during this export are listed. If nothing sets
		// it again, the provider element gets no file entries.
		fileManager = null;
		// Runs first, so whatever it writes comes before the provider element.
		exportReportElements(monitor, writer, history, provider, title);
		exportProvider(monitor, writer, history, provider, title);
	}

	/**
	 * Runs before exportProvider; writes nothing by default.
	 */
	public void exportReportElements(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {
		// nothing by default
	}

	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String title) throws IOException {
		writeProviderHeader(writer, provider, title);
		exportOwnedElements(writer, history, provider);
		// Null when no file was numbered during this export. Entries come out in the order they
		// were added, for example A.java then B.java gives file id "1" then id "2", listed after
		// all categories and rules.
		if (fileManager != null) {
			for (Map.Entry<String, Integer> file : fileManager.getFiles().entrySet()) {
				writer.write("\t\t<file id=\"" + file.getValue() + "\" name=\"" //$NON-NLS-1$ //$NON-NLS-2$
						+ AnalysisCorePlugin.encodeForXML(file.getKey()) + "\"/>"); //$NON-NLS-1$
				writer.write(AnalysisConstants.LINE_SEPARATOR);
			}
		}
		writeFooter(writer, provider);
	}

	private void exportOwnedElements(Writer writer, AnalysisHistory history, AbstractAnalysisElement element)
			throws IOException {
		// An element with no children may return null rather than an empty collection.
		if (element.getOwnedElements() == null) {
			return;
		}
		for (AbstractAnalysisElement child : element.getOwnedElements()) {
			// An unselected category is skipped whole, its sub-categories and rules included.
			if (!history.containsAnalysisElement(child)) {
				continue;
			}
			// Children that are neither rules nor categories write nothing.
			if (child instanceof AbstractAnalysisRule) {
				exportRule(writer, history, (AbstractAnalysisRule) child);
			} else if (child instanceof DefaultAnalysisCategory) {
				// Nested categories all get the same one-tab indent, because the category header
				// and footer use a fixed indent whatever the depth.
				writeHeader(writer, (DefaultAnalysisCategory) child);
				exportOwnedElements(writer, history, child);
				writeFooter(writer, (DefaultAnalysisCategory) child);
			}
		}
	}

	/**
	 * Writes the rule with its results, when it has any.
	 */
	protected void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		// A rule with a null or empty result collection writes no element at all, not even an
		// empty one.
		if (results != null && results.size() > 0) {
			writeRuleHeader(writer, rule);
			for (AbstractAnalysisResult result : results) {
				exportResult(writer, history, result);
			}
			writeFooter(writer, rule);
		}
	}

	/**
	 * Writes one result: its label, and file and line for a code review result.
	 */
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult result) throws IOException {
		// Each result is one self-closed element, so it needs no footer.
		StringBuilder sb = new StringBuilder("\t\t\t<result name=\""); //$NON-NLS-1$
		sb.append(AnalysisCorePlugin.encodeForXML(result.getLabel())).append('"');
		// Only code review results carry a file and line, giving for example name="A.java:12 Avoid
		// empty blocks" file="src/A.java" line="12".
		if (result instanceof BasicCodeReviewResult) {
			BasicCodeReviewResult cr = (BasicCodeReviewResult) result;
			sb.append(" file=\"").append(AnalysisCorePlugin.encodeForXML(cr.getResourceName())) //$NON-NLS-1$
					.append("\" line=\"").append(cr.getLineNumber()).append('"'); //$NON-NLS-1$
		}
		writer.write(sb.append("/>").append(AnalysisConstants.LINE_SEPARATOR).toString()); //$NON-NLS-1$
	}

	protected void writeProviderHeader(Writer writer, AbstractAnalysisProvider provider, String title) throws IOException {
		// Unlike the inherited writeHeader, this adds a title attribute and writes the provider
		// element without indentation.
		writer.write("<" + AnalysisConstants.XML_ELEMENT_TAGS[provider.getElementType()] //$NON-NLS-1$
				+ " id=\"" + AnalysisCorePlugin.encodeForXML(provider.getId()) //$NON-NLS-1$
				+ "\" name=\"" + AnalysisCorePlugin.encodeForXML(provider.getLabel()) //$NON-NLS-1$
				+ "\" title=\"" + AnalysisCorePlugin.encodeForXML(title) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}

	protected void writeFooter(Writer writer, AbstractAnalysisProvider provider) throws IOException {
		// Overrides the tabbed base footer so the closing tag lines up with the unindented header.
		writeEnd(writer, provider.getElementType(), ""); //$NON-NLS-1$
	}

	protected void writeHeader(Writer writer, DefaultAnalysisCategory category) throws IOException {
		writeElementHeader(writer, category, "\t"); //$NON-NLS-1$
	}

	protected void writeFooter(Writer writer, DefaultAnalysisCategory category) throws IOException {
		writeEnd(writer, category.getElementType(), "\t"); //$NON-NLS-1$
	}

	/**
	 * Opens the rule's element, with its severity image.
	 */
	protected void writeRuleHeader(Writer writer, AbstractAnalysisRule rule) throws IOException {
		// The name has its "{parameter}" placeholders filled in. severityImage is an empty text
		// when the rule's icon cannot be found.
		writer.write("\t\t<" + AnalysisConstants.XML_ELEMENT_TAGS[rule.getElementType()] //$NON-NLS-1$
				+ " id=\"" + AnalysisCorePlugin.encodeForXML(rule.getId()) //$NON-NLS-1$
				+ "\" name=\"" + AnalysisCorePlugin.encodeForXML(rule.getLabelWithParameters()) //$NON-NLS-1$
				+ "\" severityImage=\"" + AnalysisCorePlugin.encodeForXML(writeImage(rule)) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}

	protected void writeFooter(Writer writer, AbstractAnalysisRule rule) throws IOException {
		writeEnd(writer, rule.getElementType(), "\t\t"); //$NON-NLS-1$
	}

	protected void writeFooter(Writer writer, AbstractAnalysisResult result) throws IOException {
		writeEnd(writer, result.getElementType(), "\t\t"); //$NON-NLS-1$
	}

	/**
	 * The type indexes XML_ELEMENT_TAGS directly, so it must be a valid element type.
	 */
	private static void writeEnd(Writer writer, int type, String indent) throws IOException {
		writer.write(indent + "</" + AnalysisConstants.XML_ELEMENT_TAGS[type] + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}
}
