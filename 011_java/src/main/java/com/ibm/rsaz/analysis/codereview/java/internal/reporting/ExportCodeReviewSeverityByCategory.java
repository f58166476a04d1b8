/*
 * Writes an XML report section that counts a provider's visible analysis results by the SEVERITY
 * parameter of the rule that produced them, once for each top-level category, and writes one value
 * element per severity bucket. exportProvider walks the top-level categories. For each one,
 * exportTopLevelCategory resets the five counter fields, fills them through the recursive
 * calculateTotals, and then writes them between the category header and footer. The counters are
 * instance state shared by these methods, so they hold one category's totals only between the
 * reset and the writes. A workspace preference chooses between five separate levels and three
 * merged ones.
 */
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

public class ExportCodeReviewSeverityByCategory extends AbstractReportXMLWriter {

	/**
	 * Template for one count element; AnalysisCorePlugin.replace substitutes the three placeholder
	 * tokens below in turn, starting from this constant each time.
	 */
	private static final String TAG = "<value id=\"%id%\" name=\"%name%\" value=\"%value%\"/>";
	private static final String NAME = "%name%";
	private static final String ID = "%id%";
	private static final String VALUE = "%value%";

	/**
	 * Running counts for the category being exported; calculateTotals increments them and
	 * exportTopLevelCategory reads and resets them.
	 */
	private int blocker = 0;
	private int major = 0;
	private int info = 0;
	private int critical = 0;
	private int minor = 0;
	
	protected void exportProvider(IProgressMonitor monitor, Writer writer, AnalysisHistory history, AbstractAnalysisProvider provider, String title) throws IOException{
		writeProviderHeader(writer, provider, title);
		if(provider.getOwnedElements() != null){
			for(AbstractAnalysisElement element: provider.getOwnedElements()){
				// Assumes every element the provider owns is a DefaultAnalysisCategory; any other
				// element type makes this cast throw ClassCastException.
				DefaultAnalysisCategory child = (DefaultAnalysisCategory) element;
				exportTopLevelCategory(monitor, writer, history, child);
			}
		}
		writeFooter(writer, provider);
	}
	
	protected void exportTopLevelCategory(IProgressMonitor monitor, Writer writer, AnalysisHistory history, DefaultAnalysisCategory category) throws IOException{
		// A category with no owned elements writes nothing, not even its header and footer.
		if(category.getOwnedElements() != null){
			// Reset the totals for each category
			blocker = 0;
			major = 0;
			info = 0;
			critical = 0;
			minor = 0;
			
			calculateTotals(history, category);
			writeHeader(writer, category);
			// Reads the core plugin's instance-scope preference; when it is unset the default
			// false selects the three-level output.
			boolean fiveSeverityLevels =  InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false);
			if (fiveSeverityLevels) {
				// Five-level output writes ids 4 down to 0, from blocker to info, each with its
				// own count.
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
				
				// Three-level output merges the top three levels: 1 blocker, 2 critical and 3
				// major give value 6 under id 2. Minor is written as warning (id 1) and info as
				// recommendation (id 0).
				String tag = AnalysisCorePlugin.replace(TAG, NAME, CoreMessages.label_parameter_severity_severe);
				tag = AnalysisCorePlugin.replace(tag, ID, "2");
				tag = AnalysisCorePlugin.replace(tag, VALUE, Integer.toString(blocker + critical + major));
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
			writeFooter(writer, category);
		}
	}
	
	/**
	 * Depth-first walk that counts rules at any nesting depth under the element. Non-rule children
	 * are recursed into, and rules are counted without descending further.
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
					// Rules with a null or empty result collection add nothing.
					Collection<AbstractAnalysisResult> results = history.getResults(rule); 
					if(results != null && results.size() > 0){
						// Get the rule severity parameter
						AnalysisParameter severity = rule.getParameter("SEVERITY");
						// A rule without a SEVERITY parameter adds nothing, even when it has
						// results.
						if(severity!=null){
							// The severity belongs to the rule, so each visible result adds one to
							// the same bucket. For example, a rule with severity "2" and three
							// visible results adds 3 to major. A value other than "0" to "4"
							// matches no bucket and is not counted.
							for(AbstractAnalysisResult result: results) {
								// Skip the non-visible results
								if(!result.isVisible())
									continue;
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
							}
						}
					}	
				}
			}
		}
	}
}
