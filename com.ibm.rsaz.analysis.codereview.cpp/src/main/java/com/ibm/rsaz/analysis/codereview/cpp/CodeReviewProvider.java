/*
 * Runs the selected C/C++ code review categories over each resource gathered by the C nature
 * artifact collector, and scores the results. For each resource, analyze clears its old markers,
 * wraps it in a CodeReviewResource and stores that under RESOURCE_PROPERTY for the history id
 * before running the categories. Once the loop ends, however it ends, the property is removed and
 * tearDown is called. getAnalysisScore divides the analyzed resource count by a severity-weighted
 * sum over the results.
 */
package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.rsaz.analysis.codereview.cpp.factory.CNatureProjectFactory;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * The C/C++ code review analysis provider. Runs the selected categories on every
 * C/C++ resource collected for the analysis.
 * 
 */
public class CodeReviewProvider extends AbstractAnalysisProvider {

	private static final String PARSE_HEADERS_PROPERTY = "parseHeaders"; //$NON-NLS-1$
	/**
	 * Key under which the current CodeReviewResource is stored for each history id.
	 */
	public static final String RESOURCE_PROPERTY = "codereview.cpp.resource";  //$NON-NLS-1$
	/**
	 * Progress units given to each category run on each resource; for example, 3 resources and 2
	 * categories give a task of 60 units.
	 */
	private static final int PROGRESS_SCALE = 10;
	
	@Override
	public int getProviderQualityType() {
		return 0;
	}
	
	/**
	 * Run the analysis on the project
	 * 
	 * @param monitor
	 * @param history 
	 */
	public void analyze(IProgressMonitor monitor, AnalysisHistory history)
	{
		try
		{
			DataCollector artifactDataCollector = AnalysisDataCollectorsManager.getDataCollector("com.ibm.rsaz.analysis.codereview.cpp.core.AnalysisCNatureArtifactCollector"); //$NON-NLS-1$
			@SuppressWarnings("unchecked")
			List<IResource> filteredResources = new ArrayList<IResource>((List<IResource>)artifactDataCollector.getAnalysisData()); 
			// The history receives a copy of the collector's list, so later changes to the
			// collector's list do not reach it.
			history.setAnalyzedResources(filteredResources);
			
			Collection<DefaultAnalysisCategory> selectedCategories = getSelectedCategories(history);
			
			monitor.beginTask(getLabel(), filteredResources.size() * selectedCategories.size() * PROGRESS_SCALE);
			
			// Should we parse/analyze header files
			setProperty(history.getHistoryId(), PARSE_HEADERS_PROPERTY, false);
			// The flag is set to false for this history just before it is read, so each resource
			// below is parsed with the value stored here.
			Boolean parseHeaders = (Boolean)(getProperty(history.getHistoryId(), PARSE_HEADERS_PROPERTY));
			
			// Analyze the resource now
			for(IResource resource : filteredResources) {
				if ( monitor.isCanceled() )
					return;
				
				// Old markers on the resource are deleted before its new results are generated.
				ResourceAnalysisResult.deleteMarkers(resource);
				CodeReviewResource codeReviewRes = new CodeReviewResource(resource, parseHeaders);
				
				if (codeReviewRes != null)
				{
					// Overwritten for each resource, so categories in the inner loop see only the
					// resource of the current iteration.
					setProperty(history.getHistoryId(), RESOURCE_PROPERTY, codeReviewRes);
					monitor.subTask(codeReviewRes.getResource().getName());					
					// Now run all the analysis
					for(DefaultAnalysisCategory category : selectedCategories)
					{
						if ( monitor.isCanceled() )
							return;
						
						try
						{
							// Each category gets a sub-monitor of PROGRESS_SCALE units.
							// Cancellation ends the whole run, while any other exception is logged
							// and the next category still runs.
							category.analyze(history, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
						}
						catch(OperationCanceledException ex)
						{
							return;
						}
						catch(Exception e)
						{
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure,category.getLabel()), e);
						}
					}
				}
			}
		}
		finally
		{
			// Runs on normal end, cancellation or failure, so the stored resource does not outlive
			// the run.
			monitor.done();
			removeProperty(history.getHistoryId(), RESOURCE_PROPERTY);
			// call clean up for this provider to clean up any variables cached during a run
			tearDown();
		}
	}
	
	/**
	 * Computes the analysis score from the number of analyzed resources and the
	 * severities of the results.
	 * @param history the analysis history
	 */
	public final long getAnalysisScore(AnalysisHistory history) {
		double score = 0;
		int size = 0;
		
		for (AbstractAnalysisResult temp : history.getResults()) {
			if (temp.isVisible()) {
				size++;
	        }
			// Every result's owner is cast to a rule. Severity 2, 1 and 0 add 0.08, 0.04 and 0.02,
			// and other values add nothing; invisible results add weight too.
			AbstractAnalysisRule analysisRule = (AbstractAnalysisRule)temp.getOwner();
			AnalysisParameter parameter = analysisRule.getParameter("SEVERITY"); //$NON-NLS-1$
			if (parameter != null) {
				String severity = parameter.getValue();
				if (severity.equals("2")){ //$NON-NLS-1$
					score = score + 0.08;
				}
				else if (severity.equals("1")){ //$NON-NLS-1$
					score = score + 0.04;
				}
				else if (severity.equals("0")){ //$NON-NLS-1$
					score = score + 0.02;
				}
			}
		}
		// Example: 10 resources with two severity-2 results and one severity-0 result give a
		// weight of 0.18, so 10/0.18 ≈ 55.556, returned as 55556.
		score = ((((double)(history.getAnalyzedResources().size()))/score));
		return Math.round(score*1000);
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider#getProjectFactory()
	 */
	public AbstractProjectFactory getProjectFactory() {
		// Projects for this provider come from the CNatureProjectFactory singleton.
		return CNatureProjectFactory.getInstance();
	}
	
	
}
