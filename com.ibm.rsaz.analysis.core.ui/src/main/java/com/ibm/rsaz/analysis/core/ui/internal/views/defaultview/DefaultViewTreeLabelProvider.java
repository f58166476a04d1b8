package com.ibm.rsaz.analysis.core.ui.internal.views.defaultview;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for elements and results from the analysis history object
 */
public class DefaultViewTreeLabelProvider extends LabelProvider implements ILabelProvider
{
	private static final String SPACE = " "; //$NON-NLS-1$

	private boolean hideInvisible = true;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object obj)
	{
		// analysis history element is displayed in the viewer
		if ( obj instanceof AnalysisHistoryElement )
		{
			// obtain underlying analysis element
			AnalysisHistoryElement ahe = (AnalysisHistoryElement)obj;

			AbstractAnalysisElement element = ahe.getHistory().getAnalysisElement(ahe);

			String label = null;

			// a rule with parameters uses its label with parameters, everything else its plain label
			if ( element instanceof AbstractAnalysisRule && 
					((AbstractAnalysisRule)element).getParameterCount() > 0 )
			{
				// Rules with at least one parameter show their parameter values so instances of
				// the same rule can be told apart.
				label = ((AbstractAnalysisRule)element).getLabelWithParameters();	
			}
			else
			{
				label = element.getLabel();
			}
			
			// obtain total count of result
			AnalysisHistory.AnalysisHistoryResultTracker result = ahe.getHistory().countHistoryResults( (AnalysisHistoryElement) obj );
						
			// create the label
			StringBuffer sb = new StringBuffer(label);
			sb.append(SPACE).append(formatResult(result));
			
			// Processed with "[" as a delimiter so the label keeps its order under bidirectional
			// text.
			return TextProcessor.process(sb.toString(), "["); //$NON-NLS-1$
		}
		// or analysis result that label is displayed in the viewer
		else
		if ( obj instanceof AbstractAnalysisResult )
		{
			return ((AbstractAnalysisResult)obj).getLabel();
		}
		else
		{
			return super.getText(obj);
		}
	}
	
	/**
	 * Format analysis history element result based on the settings
	 * 
	 * @param result Analysis history result tracker
	 */
	private String formatResult(AnalysisHistory.AnalysisHistoryResultTracker result)
	{
		int resultCount = result.getResultCount();
		
		// With invisible results shown, the count adds them, e.g. 4 visible plus 2 invisible
		// displays 6.
		if ( !this.hideInvisible )
			resultCount += result.getInvisibleResultCount();
		
		String resultStr = null;
		
		// Only exactly one uses the singular message; zero uses the plural form.
		if ( resultCount == 1 )
			resultStr = UIMessages.bind(UIMessages.result_label_single, 
				new Object[] { 
						NumberFormat.getNumberInstance().format( resultCount ),
						NumberFormat.getNumberInstance().format( result.getExecutionTime() ) });
		else			
			resultStr = UIMessages.bind(UIMessages.result_label, 
				new Object[] { 
						NumberFormat.getNumberInstance().format( resultCount ),
						NumberFormat.getNumberInstance().format( result.getExecutionTime() ) });
		
		return resultStr;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object obj)
	{
		// analysis history element is displayed in the viewer
		if ( obj instanceof AnalysisHistoryElement )
		{
			AbstractAnalysisElement aae = ((AnalysisHistoryElement)obj).getHistory().getAnalysisElement( (AnalysisHistoryElement) obj );
			
			return AnalysisUIPlugin.getImage(aae.getPluginId(), aae.getIconName());  
		}
		// or analysis result that label is displayed in the viewer
		else
		if ( obj instanceof AbstractAnalysisResult )
		{
			AbstractAnalysisResult result = (AbstractAnalysisResult)obj;

			// The result's icon is looked up in its owner's plugin, so a result must have an
			// owner.
			return AnalysisUIPlugin.getImage(result.getOwner().getPluginId(), result.getIconName());
		}
		else
		{
			return super.getImage(obj);
		}
	}
	
	/**
	 * Indicate whether invisible results are left out of the displayed result count
	 * 
	 * @param hideInvisibleValue True to count only visible results
	 */
	public void setHideInvisible(boolean hideInvisibleValue)
	{
		// Affects only the displayed count; the content provider has its own flag that controls
		// which results are listed.
		this.hideInvisible = hideInvisibleValue;
	}
}
