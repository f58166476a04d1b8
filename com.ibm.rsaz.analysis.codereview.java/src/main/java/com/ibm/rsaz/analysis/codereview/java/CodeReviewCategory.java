/*
 * Runs a category's child elements against one CodeReviewResource, choosing the call by element
 * type: nested code review categories recurse with the same resource, other categories and plain
 * rules get only the history, and code review rules get the resource directly. Each child receives
 * ten units of this monitor, and rule runs are timed in their history element. A cancellation from
 * any child ends the whole walk, while any other exception is logged and the next element runs.
 */
package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CodeReviewCategory extends DefaultAnalysisCategory 
{
	private static final int PROGRESS_SCALE = 10;
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) 
	{
		// A NullProgressMonitor lets the beginTask, isCanceled and done calls below run without
		// null checks.
		analyze(history, resource, new NullProgressMonitor());
	}
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource, IProgressMonitor monitor) 
	{
		// Retrieve all elements to analyze
		List<AbstractAnalysisElement> ownedElementsInHistory = getOwnedElementsInHistory(history);
		// Total work is ten units per owned element, so three children give 30 and each child's
		// sub-monitor takes its ten.
		monitor.beginTask(getLabel(), ownedElementsInHistory.size() * PROGRESS_SCALE);
		try 
		{		
			for(AbstractAnalysisElement element : ownedElementsInHistory) 
			{
				// Returning here still reaches the finally block, so done is called on cancel.
				if(monitor.isCanceled()) return;
				int elementType = element.getElementType();
				// 2 = category element
				if(elementType == 2) 
				{
					if(element instanceof CodeReviewCategory) 
					{
						CodeReviewCategory category = (CodeReviewCategory) element;
						try {
							category.analyze(history, resource, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
						} catch(OperationCanceledException e) {
							// Cancellation also skips every remaining sibling, not just this
							// child.
							return;
						} catch(Exception e) {
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
						}
					} 
					else 
					{
						DefaultAnalysisCategory category = (DefaultAnalysisCategory) element;
						try {
							// Treat as a category
							category.analyze(history, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
						} catch(OperationCanceledException e) {
							return;
						} catch(Exception e) {
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
						}
					}				
				} 
				// 3 = rule element
				else if(elementType == 3) 
				{
					AbstractAnalysisRule rule = (AbstractAnalysisRule) element;
					if(rule instanceof AbstractCodeReviewRule) 
					{
						AbstractCodeReviewRule enhancedRule = (AbstractCodeReviewRule) rule;
						try {
							AnalysisHistoryElement historyElement = history.getHistoryElement(enhancedRule);
							historyElement.startElapsedTimer();
							// A SubProgressMonitor gives the rule ten of this monitor's units, and
							// the rule's own beginTask scales into them.
							enhancedRule.analyze(history, resource, new SubProgressMonitor(monitor, PROGRESS_SCALE));	
							historyElement.stopElapsedTime();
						} catch(OperationCanceledException e) {
							return;							
						} catch(Exception e) {
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, rule.getLabel()), e);
						}
					} 
					else 
					{
						try {
							AnalysisHistoryElement historyElement = history.getHistoryElement(rule);
							historyElement.startElapsedTimer();
							rule.analyze(history, new SubProgressMonitor(monitor, PROGRESS_SCALE));	
							historyElement.stopElapsedTime();
						} catch(OperationCanceledException e) {
							return;
						} catch(Exception e) {
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, rule.getLabel()), e);
						}
					}
				}
			}
		} finally {
			monitor.done();
		}
	}
}
