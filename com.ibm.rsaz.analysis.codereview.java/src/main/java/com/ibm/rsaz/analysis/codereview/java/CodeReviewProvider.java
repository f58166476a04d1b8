/*
 * Drives code review over Java resources in one of two modes, chosen by the history's
 * realtimeResource property. A full run sorts the collected artifacts by name, clears each file's
 * markers, publishes it under RESOURCE_PROPERTY and runs every selected category on it. A realtime
 * run analyzes only the saved resource and reconciles its results with those kept from the
 * previous save, creating markers for new findings and destroying those that vanished.
 * getAnalysisScore turns visible results into a severity-weighted score.
 */
package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.common.components.staticanalysis.core.results.exporter.pdf.ISAReportType;
import com.ibm.common.components.staticanalysis.core.results.exporter.pdf.SAPdfReportTypeByProvider;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.rsaz.analysis.codereview.java.factory.JavaProjectFactory;
import com.ibm.rsaz.analysis.codereview.java.internal.CodeReviewRealtimeResult;
import com.ibm.rsaz.analysis.codereview.java.internal.converter.JavaAPICodeReviewProviderConverter;
import com.ibm.rsaz.analysis.codereview.java.internal.converter.JavaSACodeReviewProviderConverter;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * RSAz - CodeReviewProvider is the main class for the Code Review analyses.
 * 
 */
public class CodeReviewProvider extends AbstractAnalysisProvider 
{

	/**
	 * Key under which the file being analyzed is published per history id; AbstractCodeReviewRule
	 * reads it back.
	 */
	public static final String RESOURCE_PROPERTY = "codereview.java.resource"; //$NON-NLS-1$
	
	private static final int PROGRESS_SCALE = 10;

	/**
	 * Holds the full run's current file; it is reset to null after each file and in tearDown.
	 */
	private CodeReviewResource codeReviewRes;	

	// Sorts resources by name, using primary collation strength
	static final class ResourceComparator implements Comparator<IResource> 
	{
		static final RuleBasedCollator collator = (RuleBasedCollator) RuleBasedCollator.getInstance();
		static 
		{ 
			// PRIMARY strength compares base letters only, so case and accents are ignored and
			// "a.java" sorts equal to "A.java".
			collator.setStrength(Collator.PRIMARY); 
		}
		public int compare(IResource o1, IResource o2) 
		{
			return collator.compare(o1.getName(), o2.getName());
		}		
	}

	public CodeReviewProvider() 
	{
		apiConverter = new JavaAPICodeReviewProviderConverter();
		saConverter = new JavaSACodeReviewProviderConverter();
	}
	
	public List<ISAReportType> getReportTypes() 
	{
		return SAPdfReportTypeByProvider.getReportTypeByRuleProvider
		(this.getProviderQualityType(),(byte)10);
	}

	public void analyze(IProgressMonitor monitor, AnalysisHistory history)	
	{
	
		try
		{
		  DataCollector artifactDataCollector = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);

		// A realtimeResource entry in the provider property hash selects the single-file realtime
		// path; without it a full run happens.
		if(history.getProviderPropertyHash().get("realtimeResource") == null) 
		{
			// Sorting a new list leaves the collector's own list in its original order.
			List<IResource > filteredResources = new ArrayList<IResource>((List<IResource>) artifactDataCollector.getAnalysisData());
			Collections.sort(filteredResources, new ResourceComparator());
			// Store data
			history.setAnalyzedResources(filteredResources);	
			Collection <DefaultAnalysisCategory> selectedCategories = getSelectedCategories(history);		
			// Total is resources times categories times ten, e.g. 4 resources and 3 categories
			// give 120 units.
			monitor.beginTask(getLabel(), (filteredResources.size() * selectedCategories.size()) * PROGRESS_SCALE);			
			// Iterate on resources, running the selected categories for each file
			for(Iterator<IResource> it = filteredResources.iterator(); it.hasNext();) 
			{	
				if(monitor.isCanceled()) return;				
				codeReviewRes =	new CodeReviewResource(it.next());
				if(codeReviewRes != null) 
				{
					ResourceAnalysisResult.deleteMarkers(codeReviewRes.getIResource());
					// Publishing under the history id lets rules inside each category fetch this
					// file without it passing through the category call.
					setProperty(history.getHistoryId(), RESOURCE_PROPERTY, codeReviewRes);
					monitor.subTask(codeReviewRes.getIResource().getName());
					for(DefaultAnalysisCategory category : selectedCategories) 
					{
						if(monitor.isCanceled()) return;						
						try {
							// Categories get only the history, so the resource reaches rules
							// through the property set above.
							category.analyze(history, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
						} catch(OperationCanceledException e) {
							return;	
						} catch(Exception e) {
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
						}
					}
					codeReviewRes = null;
				}		
				monitor.worked(PROGRESS_SCALE);
			}
		}	
		else
		{
			//Got a hit in RealTime, RSA runs analysis only for the saved resource
			IResource resource =(IResource) history.getProviderPropertyHash().get("realtimeResource");
			// The "realtimeCompUnit" entry may hold a CompilationUnit, which is reused with the saved file's
			// ICompilationUnit; otherwise the saved file is parsed as in a full analysis.
			Object realtimeCompUnit = history.getProviderPropertyHash().get("realtimeCompUnit");
			// Both keys are per file: REALTIME plus the file's OS path holds this run's results,
			// OLDREALTIME plus the path holds the results kept from the last save.
			String propertyName=new StringBuilder("REALTIME").append(resource.getFullPath().toOSString()).toString();
			String oldPropertyName=new StringBuilder("OLDREALTIME").append(resource.getFullPath().toOSString()).toString();
			// Replacing the list with an empty one keeps results from an earlier call for the same
			// file out of this run.
			setProperty(history.getHistoryId(), propertyName, new ArrayList<CodeReviewRealtimeResult> (1));		
			CodeReviewResource codeReviewResrc = realtimeCompUnit instanceof CompilationUnit
				? new CodeReviewResource(resource, (CompilationUnit) realtimeCompUnit, JavaCore.createCompilationUnitFrom((IFile) resource))
				: new CodeReviewResource(resource);
			setProperty(history.getHistoryId(), RESOURCE_PROPERTY, codeReviewResrc);			
			for (AbstractAnalysisElement element: getOwnedElements())
			{	
				if(monitor.isCanceled()) return;
					DefaultAnalysisCategory category=(DefaultAnalysisCategory)element;					
					// Only categories contained in this history run. Unlike the full run, an
					// OperationCanceledException from a category is caught and logged like any
					// other exception.
					if (history.containsAnalysisElement(category))			
					try {
						category.analyze(history);				
					} catch(Exception e)
					{
						Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
					}
			}
			List<?> oldResults = (List<?>) getProperty(history.getHistoryId(),oldPropertyName);
			// With no previous save recorded, an empty old list makes every current result count
			// as new.
			if(oldResults==null) oldResults =  new ArrayList<CodeReviewRealtimeResult>(1); 
			List<?> results = (List<?>) getProperty(history.getHistoryId(),propertyName);			
			List<Object> keptResults = new ArrayList<Object>();
			
			// Pairs each new result with an equal old one: a matched pair keeps the old object and
			// leaves both lists, so afterwards results holds only new findings and oldResults only
			// stale ones. E.g. old {A,B} and new {B,C} keep B, leave new {C} and stale {A}.
			for(Iterator<?> it = results.iterator(); it.hasNext();) 
			{
				boolean found=false;
				ResourceAnalysisResult crresult=(ResourceAnalysisResult)it.next();	
				// The !found guard stops at the first equal old result, so duplicates pair off one
				// to one.
				for(Iterator<?> itOld = oldResults.iterator(); itOld.hasNext()&&!found;) 
				{
					ResourceAnalysisResult croldresult=(ResourceAnalysisResult)itOld.next();
					
		    		if (crresult.equals(croldresult))
		    		{		    			
		    			found=true;		    			
		    			keptResults.add(croldresult);
		    			itOld.remove();		    			
		    		}		    		
				}
				if (found) it.remove();
			}
			
			for(Iterator<?>it = results.iterator(); it.hasNext();) 
			{
				CodeReviewRealtimeResult crresult=(CodeReviewRealtimeResult)it.next();
	    			// Only unmatched new results get markers here; kept results are the old
	    			// objects carried over from earlier saves.
	    			crresult.createMarker();
	    	}
			for(Iterator<?> itOld = oldResults.iterator(); itOld.hasNext();) 
			{
				CodeReviewRealtimeResult croldresult=(CodeReviewRealtimeResult)itOld.next();
				// Old results with no equal in this run no longer occur, so their markers are
				// removed.
				croldresult.destroyMarker();
			}			
			//updated old realtime property with persisting and newly found results
			keptResults.addAll(results);
			setProperty(history.getHistoryId(),oldPropertyName,keptResults);
		} 
	}	finally
	{
		// Runs on every exit path, including the cancellation returns, so the resource property
		// and field do not outlive the run.
		monitor.done();	
		removeProperty(history.getHistoryId(), RESOURCE_PROPERTY);
		tearDown();
	}
	}
		
	public CodeReviewResource getCodeReviewResource() 
	{
		// Non-null only while a full run is analyzing a file; realtime runs use a local variable
		// instead, so this stays null there.
		return codeReviewRes;
	}
	
	/**
	 * Calculates a code score from the analysis results.
	 * @param history as AnalysisHistory
	 * @return score as a long value
	 * 
	 * Each visible result adds a weight by the severity of its rule:
	 * severity 4 adds 0.32, 3 adds 0.16, 2 adds 0.08, 1 adds 0.04 and 0 adds 0.02.
	 * The number of analyzed resources is divided by the weighted sum,
	 * multiplied by 1000 and rounded. Without weighted results the score is 0.
	 */
	public final long getAnalysisScore(AnalysisHistory history) 
	{
		// E.g. 2 analyzed resources with one severity-4 and one severity-2 visible result: the sum
		// is 0.40, 2 / 0.40 = 5, times 1000 gives 5000. Other severity values add nothing, and
		// fewer or milder results give a higher score.
		double score = 0;		
		//for each stored result from analysis history,
		//the property "SEVERITY" is read from the parent rule
		//and if the result is visible, then calculate the score
		for (AbstractAnalysisResult result : history.getResults())
		{
			if (result.isVisible())
			{
				// The cast expects each result's owner to be a rule; a rule without a SEVERITY
				// parameter adds nothing.
				AbstractAnalysisRule rule = (AbstractAnalysisRule)result.getOwner();
				AnalysisParameter param = rule.getParameter("SEVERITY");
				if (param != null)
				{
					String severity =param.getValue();
					if (severity.equals("4"))
					{
						score +=0.32;
					}
					else if (severity.equals("3"))
					{
						score +=0.16;
					}
					
					else if (severity.equals("2"))
					{
						score +=0.08;
					}
					else if (severity.equals("1"))
					{
						score +=0.04;
					}
					else if (severity.equals("0"))
					{
						score +=0.02;
					}
				}
			}
		}
		if (score!=0)
		{
			// divide the number of analyzed resources by score
			score = history.getAnalyzedResources().size()/score;
		}
		return Math.round((1000 *score));	
	}
	
	public int getProviderQualityType()
	{		
		return 0;	
	}
	
	public AbstractProjectFactory getProjectFactory() 
	{
		return JavaProjectFactory.getInstance();
	}
	
	@Override
	protected void tearDown()
	{
		 codeReviewRes=null;
		 super.tearDown();
	}
}
