package com.ibm.rsaz.analysis.core.ui.internal.views.defaultview;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider that displays results from the analysis history object
 */
public class DefaultViewTreeContentProvider implements ITreeContentProvider, IPropertyChangeListener
{
	private AnalysisHistory history;
	
	private AbstractAnalysisProvider provider;

	private boolean hideInvisible = true;
	
	private TreeViewer viewer;
	
	/**
	 * Construct new content provider instance for given history and provider
	 * 
	 * @param history Analysis history instance
	 * @param provider Analysis provider instance
	 */
	public DefaultViewTreeContentProvider(AnalysisHistory history, AbstractAnalysisProvider provider)
	{
		this.provider = provider;
		
		this.history = history; 
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput)
	{
		// The cast assumes this provider is only attached to a TreeViewer; the stored viewer is
		// later refreshed on property changes.
		this.viewer = (TreeViewer) inputViewer;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent)
	{
		// parent element can be viewer, we will call getChildren directly
		if ( parent instanceof AnalysisHistoryFactory )
		{
			// Only the history factory is accepted as input; any other input gives an empty tree.
			return getChildren(parent);
		}
		else
		{
			return new Object[0];
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement)
	{
		if ( parentElement instanceof AnalysisHistoryFactory )
		{
			// show all element in the given past analysis
			AnalysisHistoryElement ahe = this.history.getHistoryElement(this.provider);
			
			Collection<AnalysisHistoryElement> members = ahe.getOwnedMembers();
			
			AnalysisHistoryElement elements[] = new AnalysisHistoryElement[members.size()];
			
			return members.toArray(elements);
		}
		else
		// everything else returns always analysis history element
		if ( parentElement instanceof AnalysisHistoryElement )
		{
			AnalysisHistoryElement ahe = (AnalysisHistoryElement)parentElement;
			
			AbstractAnalysisElement element = ahe.getHistory().getAnalysisElement(ahe);

			// element type 3 is a rule
			if ( element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE )
			{	
				// get all results associated with the given rule
				
				AbstractAnalysisRule rule = (AbstractAnalysisRule)element;
		    	
				Collection<AbstractAnalysisResult> results = this.history.getResults(rule);
				
				// Sized for the full result set, so it never grows even when nothing is hidden.
				List<AbstractAnalysisResult> resultList = new ArrayList<AbstractAnalysisResult>(results.size()); 
				
				Iterator<AbstractAnalysisResult> iterator = results.iterator();
		    	while ( iterator.hasNext() )
		    	{
		    		AbstractAnalysisResult result = iterator.next();
		    		
		    		// With hideInvisible off, every result is listed including invisible ones.
		    		if ( this.hideInvisible && !result.isVisible() )
		    			continue;
		    		
		    		resultList.add(result);
		    	}
				
				AbstractAnalysisResult elements[] = new AbstractAnalysisResult[resultList.size()];
				
				return resultList.toArray(elements);
			}
			else
			{
				// show all owned analysis elements
				
				Collection<AnalysisHistoryElement> members = ahe.getOwnedMembers();
				
				AnalysisHistoryElement elements[] = new AnalysisHistoryElement[members.size()];
				
				return members.toArray(elements);
			}
		}

		// Results and unknown objects have no children.
		return new Object[0];
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element)
	{
		// analysis element returned by analysis provider do not have reference to parent
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element)
	{
		// The input root always reports children so the viewer will ask for them.
		if ( element instanceof AnalysisHistoryFactory )
			return true;
		
		if ( element instanceof AnalysisHistoryElement )
		{
			AnalysisHistoryElement ahe = (AnalysisHistoryElement)element;

			// retrieve underlying element - rule, category or provider
			AbstractAnalysisElement aae = ahe.getHistory().getAnalysisElement(ahe);

			// element types: 3 is a rule, 2 a category, 1 a provider
			if ( aae.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE )
			{
				AbstractAnalysisRule rule = (AbstractAnalysisRule)aae;

				// For the analysis rule we have to see whether the rule has any results or not
				return hasChildrenRule(rule);
			}
			else
			if ( aae.getElementType() == AbstractLightWeightAnalysisElement.TYPE_CATEGORY )
			{
				return hasChildrenCategory((DefaultAnalysisCategory)aae);
			}
			else
			if ( aae.getElementType() == AbstractLightWeightAnalysisElement.TYPE_PROVIDER )
			{
				return hasChildrenProvider((AbstractAnalysisProvider)aae);
			}
		}

		return false;
	}
	
	/**
	 * Determine whether provider has any children elements
 	 *
 	 * @param analysisProvider Analysis provider instance
	 * @return true if the provider has any child items
	 */
	private boolean hasChildrenProvider(AbstractAnalysisProvider analysisProvider)
	{				
		// Unlike categories, a null owned list here is not checked and would fail.
		List<AbstractAnalysisElement> elements = analysisProvider.getOwnedElements();
		
		// only when hiding invisible elements, the result tree would not display element that has no valid result
		if ( this.hideInvisible )
		{
			// iterate through all elements in the provider and check for non-empty category
			Iterator<AbstractAnalysisElement> iterator = elements.iterator();
			while ( iterator.hasNext() )
			{
				AbstractAnalysisElement element = iterator.next();

				// Only categories are examined; rules owned directly by a provider never make it
				// expandable when hiding invisible results.
				if ( element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_CATEGORY )
				{
					if ( hasChildrenCategory((DefaultAnalysisCategory)element) )
						return true;
				}
			}

			return false;
		}
		else
		{
			// Without hiding, any owned element counts, even one that has no results.
			if ( elements.size() > 0 )
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Determine whether category has any children elements
 	 *
 	 * @param category Analysis category instance
	 * @return true if the category has any child items
	 */
	private boolean hasChildrenCategory(DefaultAnalysisCategory category)
	{				
		List<AbstractAnalysisElement> elements = category.getOwnedElements();
		
		if ( elements != null )
		{
			// only when hiding invisible elements, the result tree would not display element that has no valid result
			if ( this.hideInvisible )
			{
				// iterate through all elements in the category and check for non-empty category or rule
				Iterator<AbstractAnalysisElement> iterator = elements.iterator();
				while ( iterator.hasNext() )
				{
					AbstractAnalysisElement element = iterator.next();
					
					// Nested categories recurse until a rule with a visible result is found; the
					// first hit returns early.
					if ( element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_CATEGORY )
					{
						if ( hasChildrenCategory((DefaultAnalysisCategory)element) )
							return true;
					}
					else
					if ( element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE )
					{
						// This has to be analysis rule
						if ( hasChildrenRule((AbstractAnalysisRule)element) )
							return true;
					}
				}
				
				return false;
			}
			else
			{
				if ( elements.size() > 0 )
					return true;
				else
					return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Determine whether rule has any children (analysis results)
 	 *
 	 * @param rule Analysis rule instance
	 * 
	 * @return True if rule has any results
	 */
	private boolean hasChildrenRule(AbstractAnalysisRule rule)
	{
		// we don't need to pass this down to the provider since it is already known when the element is about
		// to be expanded
		Collection<AbstractAnalysisResult> results = this.history.getResults(rule);

		// when hiding the invisible results, need to check for at least one visible result
		if ( this.hideInvisible )
		{
			// Stops at the first visible result, so a rule with only invisible results shows no
			// expand arrow.
			Iterator<AbstractAnalysisResult> iterator = results.iterator();
			while ( iterator.hasNext() )
			{
				AbstractAnalysisResult result = iterator.next();

				if ( result.isVisible() )
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			// when it is not hiding the invisible results, any result counts
			if ( results.size() > 0 )
				return true;
			else
				return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// Property changes can arrive after the view is closed, so a disposed control is never
		// refreshed.
		if ( this.viewer != null && !this.viewer.getControl().isDisposed() )
		{
			this.viewer.refresh();
		}
	}

	/**
	 * Set flag that ensures that elements that have any result will be displayed in the result viewer
	 * @param hideInvisible Flag whether to display elements that contain invisible results only
	 */
	public void setHideInvisible(boolean hideInvisible)
	{
		// Takes effect on the next refresh only; callers should also set the matching flag on the
		// label provider so counts agree with the tree.
		this.hideInvisible = hideInvisible;
	}
}
