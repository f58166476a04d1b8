/*
 * Writes an XML REPORT element that lists the rules run in an analysis history, grouped by
 * provider. exportElement walks the history's selected elements and passes each provider to
 * exportProvider. exportProvider writes the inherited header, rescans the same selection for that
 * provider's rules, sends each to exportRule, then writes the inherited footer.
 */
package com.ibm.rsaz.analysis.commandline.internal.reporting;

import com.ibm.rsaz.analysis.commandline.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.AbstractAnalysisXMLWriter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.AbstractLeafRule;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class ExportRuleData extends AbstractAnalysisXMLWriter {

	private static final String TAG0 = "<REPORT title=\"{0}\">"; //$NON-NLS-1$
	private static final String TAG0_END = "</REPORT>"; //$NON-NLS-1$
	
	/**
	 * Self-closing rule entry indented two tabs: {0} is the tag for the element type, {1} the
	 * XML-encoded label with parameters, and {2} the value from writeImage.
	 */
	private static final String TAG1 = "\t\t<{0} name=\"{1}\" severityImage=\"{2}\"/>"; //$NON-NLS-1$
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.reporting.AbstractAnalysisXMLWriter#exportElement(org.eclipse.core.runtime.IProgressMonitor, java.io.Writer, com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider, java.lang.String)
	 */
	@Override
	public void exportElement(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String srcTitle)  throws IOException {
		writer.write(AnalysisConstants.LINE_SEPARATOR);
		// The history id fills the localized title pattern, and the result is bound into TAG0
		// without XML encoding.
		String title = NLS.bind(Messages.report_title_executed_rules, history.getHistoryId() );
		writer.write(NLS.bind(TAG0, title));
		Collection<AbstractAnalysisElement> ownedElements = history.getSelectAnalysisElements();
		// Only provider elements open a section, so a rule is written only when its provider is
		// also in the selection.
		for (AbstractAnalysisElement element : ownedElements) {
			// element type 1: provider
			if( element.getElementType()==AbstractLightWeightAnalysisElement.TYPE_PROVIDER){
				exportProvider(monitor, writer, history, (AbstractAnalysisProvider)element);
			}
		}
		writer.write(TAG0_END);
	}


	/**
	 * Each call rescans the whole selection, so rules come out in the selection's iteration order.
	 */
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider) throws IOException {
		
		writeHeader(writer, provider);
		
		Collection<AbstractAnalysisElement> ownedElements = history.getSelectAnalysisElements();
		// This is read once before the loop, and because it is false, every AbstractLeafRule is
		// skipped.
		boolean displayLeafRules = displayLeafRulesInReport();
		for (AbstractAnalysisElement element : ownedElements) {
			// element type 3: rule of this provider; leaf rules only when enabled
			if( element.getElementType()==AbstractLightWeightAnalysisElement.TYPE_RULE &&
					element.getProvider().equals(provider) && 
					(!(element instanceof AbstractLeafRule) ||displayLeafRules) ){
				exportRule(writer, history, (AbstractAnalysisRule)element);
			}
		}
		
		writeFooter(writer, provider);
	}


	public void exportRule(Writer writer, AnalysisHistory history, AbstractAnalysisRule rule) throws IOException {
		// The rule's element type is used as an index into XML_ELEMENT_TAGS, so the tag name
		// depends on that type value.
		writer.write(NLS.bind(TAG1, 
				new Object[]{AnalysisConstants.XML_ELEMENT_TAGS[rule.getElementType()], AnalysisCorePlugin.encodeForXML(rule.getLabelWithParameters()), writeImage(rule)}));
		writer.write(AnalysisConstants.LINE_SEPARATOR);
	}


	private boolean displayLeafRulesInReport() {
		return false;
	}

}
