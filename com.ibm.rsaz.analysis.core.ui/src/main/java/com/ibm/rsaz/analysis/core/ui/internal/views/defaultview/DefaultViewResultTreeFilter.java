package com.ibm.rsaz.analysis.core.ui.internal.views.defaultview;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for the viewer that removes element from tree if they contain no result
 */
public class DefaultViewResultTreeFilter extends ViewerFilter
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		boolean result = false;
		
		// if the element is analysis history child element, traverse down
		if ( element instanceof AnalysisHistoryElement )
		{
			// Any other element type, such as the history factory itself, falls through and is
			// hidden.
			AnalysisHistoryElement ahe = (AnalysisHistoryElement) element;
			
			AnalysisHistory history = ahe.getHistory();
			
			// Only the result count decides visibility here, so results marked invisible still
			// keep their branch shown.
			AbstractAnalysisElement aae = history.getAnalysisElement(ahe);
			
			// recursively traverse through the children and find one element with some result
			
			int iResultCtr = countChildResults(history, aae);
			
			if ( iResultCtr > 0 )
				result = true;
		}
		
		// if it is a result element, always display it
		if ( element instanceof AbstractAnalysisResult )
		{
			// Results are kept unconditionally; whether invisible ones appear is decided by the
			// content provider, not by this filter.
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Count number of analysis results associated with this element. Child elements that do not have 
	 * any result are not displayed at all
	 * 
	 * @param history Analysis history instance
	 * @param element Analysis element instance
	 * @return Number of analysis results in the viewer
	 */
	private int countChildResults(AnalysisHistory history, AbstractAnalysisElement element)
	{
		int iCtr = 0;
		
		// if it is a rule element (type 3), only count associated results
		if ( element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE )
		{
			// A rule is a leaf of the element tree, so its results are counted without looking at
			// owned elements.
			Collection<AbstractAnalysisResult> results = history.getResults((AbstractAnalysisRule) element);
			
			iCtr += results.size();
		}
		else
		{
			List<AbstractAnalysisElement> children = element.getOwnedElements();
			
			// An element with no owned list counts as zero results and is filtered out.
			if ( children != null )
			{
				Iterator<AbstractAnalysisElement> iterator = children.iterator();
				while( iterator.hasNext() )
				{
					AbstractAnalysisElement child = iterator.next();
					
					if ( child.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE )
					{
						Collection<AbstractAnalysisResult> results = history.getResults((AbstractAnalysisRule) child);
						
						iCtr += results.size();
					}
					else
					{
						// Categories and providers recurse, so a rule with results at any depth
						// keeps every ancestor visible.
						iCtr += countChildResults(history, child);
					}
				}
			}
		}
		
		return iCtr;
	}
}
