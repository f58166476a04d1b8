/*
 * Counts the visible results of every rule under a provider by severity and writes the counts as
 * value tags. exportReportElements writes nothing; it only fills the counters by walking the
 * provider's element tree recursively. exportProvider prints those counters between a provider
 * header and footer. It uses five tags or three merged tags depending on a core plug-in
 * preference, plus an unclassified tag when needed. Because the counters are instance fields and
 * are never reset here, totals from repeated calls on the same instance add up.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.reporting;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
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

public class ExportCodeReviewSeverity extends AbstractReportXMLWriter {

	/**
	 * Each tag is built by replacing the three placeholders below with AnalysisCorePlugin.replace.
	 */
	private static final String TAG = "<value id=\"%id%\" name=\"%name%\" value=\"%value%\"/>";
	private static final String NAME = "%name%";
	private static final String ID = "%id%";
	private static final String VALUE = "%value%";

	/**
	 * Counters by rule SEVERITY value: blocker for "4", critical "3", major "2", minor "1", info
	 * "0", and unclassified for any other value or a missing parameter.
	 */
	private int blocker = 0;
	private int major = 0;
	private int info = 0;
	private int unclassified = 0;
	private int critical = 0;
	private int minor = 0;
	
	@Override
	public void exportReportElements(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider, String title)
			throws IOException {
		
		// Only accumulates totals; the tags are written by exportProvider.
		calculateTotals(history, provider);
	}

	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider, String title)
			throws IOException{
		
		writeProviderHeader(writer, provider, title);
		// The preference is read from the instance scope of the core plug-in and defaults to
		// false, which selects the three-level output.
		boolean fiveSeverityLevels =  InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false);

		// In five-level mode the tag ids 4 down to 0 match the severity parameter values counted
		// for each level.
		if (fiveSeverityLevels) {
			String tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_blocker);
			tag = AnalysisCorePlugin.replace(tag, ID, "4");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(blocker));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
			
			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_critical);
			tag = AnalysisCorePlugin.replace(tag, ID, "3");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(critical));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
			
			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_major);
			tag = AnalysisCorePlugin.replace(tag, ID, "2");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(major));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_minor);
			tag = AnalysisCorePlugin.replace(tag, ID, "1");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(minor));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
			
			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_info);
			tag = AnalysisCorePlugin.replace(tag, ID, "0");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(info));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);

		} else {
			
			// The three-level mode merges the top three levels into severe, so 1 blocker, 2
			// critical and 3 major give 6. Warning reports minor and recommendation reports info.
			String tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_severe);
			tag = AnalysisCorePlugin.replace(tag, ID, "2");
			tag = AnalysisCorePlugin.replace(tag, VALUE, 
					Integer.toString(blocker + critical + major));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
			
			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_warning);
			tag = AnalysisCorePlugin.replace(tag, ID, "1");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(minor));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
	
			tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_recommendation);
			tag = AnalysisCorePlugin.replace(tag, ID, "0");
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(info));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		}
		
		// The unclassified tag is written only when at least one result was unclassified; only its
		// name and value are replaced.
		if (unclassified > 0) {
			String tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_unclassified);
			tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(unclassified));
			writer.write(tag);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		}
		
		writeFooter(writer, provider);
	}
	
	/**
	 * Depth-first walk: any element that is not a rule is descended into, and each rule adds its
	 * results to the counters. An element with null owned elements adds nothing.
	 */
	private void calculateTotals(AnalysisHistory history, AbstractAnalysisElement element){
		if(element.getOwnedElements()!=null){
			// Iterate the elements
			for(AbstractAnalysisElement child: element.getOwnedElements()){
				// If not a rule calculate totals for each element
				if(child.getElementType() != AbstractLightWeightAnalysisElement.TYPE_RULE){
					calculateTotals(history, child);
				}
				else{
					AbstractAnalysisRule rule = (AbstractAnalysisRule) child;
					Collection<AbstractAnalysisResult> results = history.getResults(rule); 
					// Rules with a null or empty result collection leave every counter unchanged.
					if(results != null && results.size() > 0){
						// Get the rule severity parameter
						AnalysisParameter severity = rule.getParameter("SEVERITY");
						// With a SEVERITY parameter only visible results are counted. Without one,
						// the full collection size is added to unclassified, hidden results
						// included. So for 3 results with 1 hidden, severity "2" adds 2 to major,
						// while a missing parameter adds 3 to unclassified.
						if(severity!=null){
							for(AbstractAnalysisResult result: results) {
								// Skip the non-visible results
								if(!result.isVisible())
									continue;
								// The severity value is compared as a string for each result, so a
								// value such as "5" or null falls through to unclassified.
								if("0".equals(severity.getValue()))     //$NON-NLS-1$
									info++;
								else if("2".equals(severity.getValue())) //$NON-NLS-1$
									major++;
								else if("3".equals(severity.getValue())) //$NON-NLS-1$
									critical++;
								else if("1".equals(severity.getValue())) //$NON-NLS-1$
									minor++;
								else if("4".equals(severity.getValue())) //$NON-NLS-1$
									blocker++;
								else
									unclassified++;
							}
						}
						else
							unclassified += results.size();
					}	
				}
			}
		}
	}
}
