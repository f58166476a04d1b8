/*
 * Produces per-provider severity counts and per-result severity elements for the report XML.
 * exportReportElements walks the provider's element tree through calculateTotals and adds up the
 * counter fields. exportProvider later writes those counters as value tags, so the counts must be
 * computed before it runs. A preference chooses between five severity levels and a three-level
 * form. None of the shown methods reset the counters, so each call to calculateTotals adds to the
 * earlier values. exportResult writes one result element with its label, severity, icon path, file
 * and line number.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.reporting;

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
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Export report data for the results that exist for each severitylevel in a unique set of files.
 * <p>
 * Outputs the following information: The number of results for each severity level in all files<br>
 * <br>
 * This data is not broken down by {@link AbstractAnalysisProvider}
 */
public class ExportRuleSeverityData extends AbstractReportXMLWriter {

	/**
	 * Each value prefix is completed by writing a count and then TAG_CLOSE1, for example
	 * TAG_VALUE_TOTAL, then 7, then TAG_CLOSE1.
	 */
	private static final String TAG_VALUE_UNCLASSIFIED = "<value name=\"unclassified\" value=\"";
	private static final String TAG_VALUE_INFO = "<value id=\"0\" name=\"info\" value=\"";
	private static final String TAG_VALUE_MINOR = "<value id=\"1\" name=\"minor\" value=\"";
	/**
	 * In five-level mode the critical count is written with id 3 and the name "severe".
	 */
	private static final String TAG_VALUE_CRITICAL = "<value id=\"3\" name=\"severe\" value=\"";
	private static final String TAG_VALUE_MAJOR = "<value id=\"2\" name=\"major\" value=\"";
	private static final String TAG_VALUE_BLOCKER = "<value id=\"4\" name=\"blocker\" value=\"";
	/**
	 * This prefix and the warning and recommendation prefixes are used only in the three-level
	 * form, with ids 2, 1 and 4.
	 */
	private static final String TAG_VALUE_SEVERE = "<value id=\"2\" name=\"severe\" value=\"";
	private static final String TAG_VALUE_WARNING = "<value id=\"1\" name=\"warning\" value=\"";
	private static final String TAG_VALUE_RECOMMENDATION = "<value id=\"4\" name=\"recommendation\" value=\"";
	private static final String TAG_CLOSE1 = "\"/>";
	private static final String TAG_VALUE_TOTAL = "<value name=\"total\" value=\"";
	private static final String TAG_LINE_END = "</line>";
	private static final String TAG_LINE = "<line>";
	/**
	 * These file tags follow the same form as the line tags.
	 */
	private static final String TAG_FILE_END = "</file>";
	/**
	 * Both file and line elements wrap their value as element text rather than as an attribute.
	 */
	private static final String TAG_FILE = "<file>";
	private static final String NAME_ATTRIB = " name=\"";
	private static final String SEVERITY_ATTRIB = " severity=\"";
	private static final String SEVERITY_ID_ATTRIB = " severityId=\"";
	private static final String SEVERITY_IMAGE_ATTRIB = " severityImage=\"";
	private static final String QUOTE = "\"";
	private static final String TAG_OPEN = "<";
	private static final String TAG_CLOSE = ">";

	/**
	 * total counts only visible results of rules that have a SEVERITY parameter, including those
	 * whose value is not recognised. unclassified also takes every result of a rule without
	 * SEVERITY, whether or not it is visible.
	 */
	private int total = 0;
	private int blocker = 0;
	private int major = 0;
	private int info = 0;
	private int unclassified = 0;
	private int critical = 0;
	private int minor = 0;

	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.reporting.AbstractReportElementWriter#exportReportElements(
	 * org.eclipse.core.runtime.IProgressMonitor, java.io.Writer, 
	 * com.ibm.rsaz.analysis.core.history.AnalysisHistory, 
	 * com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider, java.lang.String)
	 */
	public void exportReportElements(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String reportType) throws IOException {
		
	    //Precompute the totals for each severity level
	    calculateTotals(history, provider);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.reporting.AbstractReportElementWriter#exportProvider(
	 * org.eclipse.core.runtime.IProgressMonitor, java.io.Writer, 
	 * com.ibm.rsaz.analysis.core.history.AnalysisHistory, 
	 * com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider, java.lang.String)
	 */
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history,
			AbstractAnalysisProvider provider, String reportType) throws IOException {

	    // The provider header comes first, then the total, then the severity counts, then
	    // unclassified, then the footer.
	    writeProviderHeader(writer, provider, reportType);
		
		//The total number of violations
		writer.write(TAG_VALUE_TOTAL);
		writer.write(String.valueOf(total));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);
		
		//Whether the five severity levels are in use
        final boolean useSeverityLevels 
            = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean(
                    "com.ibm.rsaz.analysis.core.analysisSeverityLevels", false); //$NON-NLS-1$
        
		//The totals for each severity level
		if (useSeverityLevels) {
		    // The five severity counts are written in the order blocker, critical, major, minor,
		    // info.
		    writer.write(TAG_VALUE_BLOCKER);
            writer.write(String.valueOf(blocker));
            writer.write(TAG_CLOSE1);
            writer.write(AnalysisConstants.LINE_SEPARATOR);
            
		    writer.write(TAG_VALUE_CRITICAL);
	        writer.write(String.valueOf(critical));
		    writer.write(TAG_CLOSE1);
		    writer.write(AnalysisConstants.LINE_SEPARATOR);
		    
		    writer.write(TAG_VALUE_MAJOR);
	        writer.write(String.valueOf(major));
		    writer.write(TAG_CLOSE1);
		    writer.write(AnalysisConstants.LINE_SEPARATOR);
		    
		    writer.write(TAG_VALUE_MINOR);
	        writer.write(String.valueOf(minor));
		    writer.write(TAG_CLOSE1);
		    writer.write(AnalysisConstants.LINE_SEPARATOR);
		    
		    writer.write(TAG_VALUE_INFO);
	        writer.write(String.valueOf(info));
		    writer.write(TAG_CLOSE1);
		    writer.write(AnalysisConstants.LINE_SEPARATOR);
		} else {
	        //Print the new value for the new format
	        writer.write(TAG_VALUE_SEVERE);
	        // Three levels fold into one severe count; for example blocker 1, critical 2 and major
	        // 3 are written as 6. Minor becomes warning and info becomes recommendation.
	        writer.write(String.valueOf(blocker + critical + major));
	        writer.write(TAG_CLOSE1);
	        writer.write(AnalysisConstants.LINE_SEPARATOR);
	        
	        writer.write(TAG_VALUE_WARNING);
	        writer.write(String.valueOf(minor));
	        writer.write(TAG_CLOSE1);
	        writer.write(AnalysisConstants.LINE_SEPARATOR);
	        
	        writer.write(TAG_VALUE_RECOMMENDATION);
	        writer.write(String.valueOf(info));
	        writer.write(TAG_CLOSE1);
	        writer.write(AnalysisConstants.LINE_SEPARATOR);
	    }
		// The unclassified count is written in both modes.
		writer.write(TAG_VALUE_UNCLASSIFIED);
		writer.write(String.valueOf(unclassified));
		writer.write(TAG_CLOSE1);
		writer.write(AnalysisConstants.LINE_SEPARATOR);
		
        writeFooter(writer, provider);
	}

	/**
	 * Recursively calculate the totals
	 */
	private void calculateTotals(AnalysisHistory history, AbstractAnalysisElement element){
	    // An element with no owned elements ends this branch of the recursion.
	    if (null == element.getOwnedElements()) {
            return;
        }
	    for (AbstractAnalysisElement child : element.getOwnedElements()) {
            // element type 3 is a rule
            if (child.getElementType() != AbstractLightWeightAnalysisElement.TYPE_RULE) {
                // Elements that are not rules are searched recursively, so rules nested at any
                // depth are counted.
                calculateTotals(history, child);
                continue;
            }
            final AbstractAnalysisRule rule = (AbstractAnalysisRule)child;
            final Collection<AbstractAnalysisResult> results = history.getResults(rule);
            // A rule with no results adds nothing to any counter.
            if (results == null || results.size() <= 0) {
                continue;
            }
            //The severity
            final AnalysisParameter severity = rule.getParameter("SEVERITY"); //$NON-NLS-1$
      		if(severity == null){
      		    // Without a SEVERITY parameter, every result of the rule counts as unclassified,
      		    // including hidden ones, and total is not increased.
      		    unclassified += results.size();
    		} else {
    	    	for (AbstractAnalysisResult result : results) {
    	    		// Hidden results are left out of every counter.
    	    		if (result.isVisible()) {
    	    			// The value "0" maps to info, "1" to minor, "2" to major, "3" to critical
    	    			// and "4" to blocker. Any other value counts as unclassified but still
    	    			// adds to total. For example, a rule with SEVERITY "2", three visible
    	    			// results and one hidden result adds 3 to major and 3 to total.
    	    			if ("0".equals(severity.getValue())) info++; //$NON-NLS-1$
    	    			else if ("2".equals(severity.getValue())) major++; //$NON-NLS-1$
    	    			else if ("3".equals(severity.getValue())) critical++; //$NON-NLS-1$
    	    			else if ("1".equals(severity.getValue())) minor++; //$NON-NLS-1$
    	    			else if ("4".equals(severity.getValue())) blocker++; //$NON-NLS-1$
    	    			else unclassified++;
    	    			
    	    			total++;
    	    		}
    	    	}
    		}
        }
	    return;
	}
	
	/**
	 * Writes the result with its severity, file and line number.
	 */
	public void exportResult(Writer writer, AnalysisHistory history, AbstractAnalysisResult element)
	    throws IOException {
	
		// The element must be a CodeReviewResult whose owner is a rule, or these casts throw
		// ClassCastException.
		final CodeReviewResult resultElement = (CodeReviewResult)element; 
		final AbstractAnalysisRule rule = (AbstractAnalysisRule) resultElement.getOwner(); 
		// A rule without a SEVERITY parameter gets no severity attributes; a SEVERITY value must
		// parse as an int, otherwise this throws, unlike calculateTotals.
		final AnalysisParameter severityParam = rule.getParameter("SEVERITY"); //$NON-NLS-1$
		// These placeholders stay at -1 and null only when the rule has no SEVERITY parameter, and
		// then the severity attributes are not written.
		int index = -1;
		String severity = null;
		if (severityParam != null) {
			// The parsed value is used as a position in the parameter's combo values; for example
			// "2" selects the third entry as the severity text.
			index = Integer.parseInt(severityParam.getValue());
			severity = severityParam.getComboValues().get(index);
		}
	
		// The result element is indented two tabs; its file and line children are indented three.
		writer.write("	"); //$NON-NLS-1$
		writer.write("	"); //$NON-NLS-1$
		writer.write(TAG_OPEN);
		// The element's type number selects the tag name from XML_ELEMENT_TAGS.
		writer.write(AnalysisConstants.XML_ELEMENT_TAGS[resultElement.getElementType()]);
		writer.write(NAME_ATTRIB);
		// The label goes into an attribute value, so it is encoded for XML.
		writer.write(AnalysisCorePlugin.encodeForXML(resultElement.getLabelWithVariables()));
		writer.write(QUOTE);
		if (severityParam != null) {
			//Write the severity text
			writer.write(SEVERITY_ATTRIB);
			writer.write(severity);
			writer.write(QUOTE);
			//Write the severity id
			writer.write(SEVERITY_ID_ATTRIB);
			// severityId is the numeric index, while the severity attribute holds the matching
			// display text.
			writer.write(String.valueOf(index));
			writer.write(QUOTE);
		}
		//Write the severity image path
		try{
		    // The rule's icon URL is resolved into an external form. If resolution throws
		    // IOException, the severityImage attribute name and value are not written.
		    final String urlStr 
		        = FileLocator
    		        .resolve(AnalysisCorePlugin
    		                    .getImageUrl(AnalysisCorePlugin
    		                            .getPluginId(), rule.getIconName()))
    		                                .toExternalForm();
    		writer.write(SEVERITY_IMAGE_ATTRIB);
            writer.write(urlStr);
		}catch(IOException e){
		    //don't update XML there is probably a better way to find the icons
		    //without URL.toString
		}
		writer.write(QUOTE);
		writer.write(TAG_CLOSE);
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		//The file
        writer.write("	"); //$NON-NLS-1$
        writer.write("	"); //$NON-NLS-1$
        writer.write("	"); //$NON-NLS-1$
        writer.write(TAG_FILE);
        // The resource name is encoded for XML because it becomes element text.
        writer.write(AnalysisCorePlugin.encodeForXML(resultElement.getResourceName()));
        writer.write(TAG_FILE_END);
        writer.write(AnalysisConstants.LINE_SEPARATOR);
        
        //The line number
        writer.write("	"); //$NON-NLS-1$
        writer.write("	"); //$NON-NLS-1$
        writer.write("	"); //$NON-NLS-1$
		writer.write(TAG_LINE);
        // The line number is written as plain text inside the line element.
        writer.write(String.valueOf(resultElement.getLineNumber()));
        writer.write(TAG_LINE_END);
        writer.write(AnalysisConstants.LINE_SEPARATOR);
        
		// The footer closes the result element opened above, after its file and line children.
		writeFooter(writer, resultElement);
	}

}
