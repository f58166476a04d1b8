/*
 * Runs Java code review in one of two modes, chosen by whether the history carries a
 * "realtimeResource" property. Full mode sorts every collected resource by name, wraps each in a
 * CodeReviewResource and publishes it under RESOURCE_PROPERTY so the selected categories can read
 * it. Realtime mode analyzes one file into a per-file result list, then compares it with the
 * previous run's list so that markers are created only for new results and destroyed only for
 * vanished ones. getAnalysisScore turns the severities of visible results into a number scaled by
 * the count of analyzed resources.
 */
package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.rsaz.analysis.codereview.java.factory.JavaProjectFactory;
import com.ibm.rsaz.analysis.codereview.java.internal.CodeReviewRealtimeResult;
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
 * CodeReview provider.
 */
public class CodeReviewProvider extends AbstractAnalysisProvider
{
   /**
    * Key of the provider property through which categories and rules find the resource under
    * analysis; it is removed in the finally block of analyze.
    */
   public static final String RESOURCE_PROPERTY = "codereview.java.resource";

   /**
    * Prefix of the per-file property holding the results kept from the previous realtime run of
    * that file.
    */
   private static final String ANALYSIS_OLDREALTIME = "OLDREALTIME"; //$NON-NLS-1$

   /**
    * Units of work reported per category and resource.
    */
   private static final int PROGRESS_SCALE = 10;

   /**
    * Resource being analyzed in full mode; null between resources and after tearDown.
    */
   private CodeReviewResource codeReviewRes;

   public void analyze(IProgressMonitor monitor, AnalysisHistory history)
   {
      try 
      {
         DataCollector artifactDataCollector = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);
         // No "realtimeResource" entry means every collected resource is analyzed; otherwise only
         // that resource is.
         if(history.getProviderPropertyHash().get("realtimeResource") == null)  //$NON-NLS-1$
         {
        	 // The collector's list is copied, so sorting it here leaves the collector's order
        	 // alone.
        	 List<IResource> filteredResources = new ArrayList<IResource>((List<IResource>) artifactDataCollector.getAnalysisData());  
             Collections.sort(filteredResources, new ResourceComparator());
             // This list also supplies the divisor in getAnalysisScore.
             history.setAnalyzedResources(filteredResources);
             Collection<DefaultAnalysisCategory> selectedCategories = getSelectedCategories(history);
            
             // Total work is resources × categories × 10, e.g. 4 resources and 3 categories give
             // 120 units, since each category gets a 10-unit sub-monitor.
             monitor.beginTask(getLabel(), filteredResources.size() * selectedCategories.size() * PROGRESS_SCALE);
            
             Iterator<IResource> it = filteredResources.iterator();
             while(it.hasNext())
             {
                // Cancellation is checked before each resource and each category; returning still
                // runs the finally block.
                if(monitor.isCanceled())
                {
                   return;
                }
                codeReviewRes = new CodeReviewResource(it.next());    
                if(codeReviewRes != null)
                { 
                   // Must be published before the categories run, because they look the resource
                   // up through this property.
                   setProperty(history.getHistoryId(), RESOURCE_PROPERTY, codeReviewRes);
   
                   monitor.subTask(codeReviewRes.getIResource().getName());
                   for (DefaultAnalysisCategory category : selectedCategories) 
                   {
                      if (monitor.isCanceled()) 
                      {
                         return;
                      }
                      try 
                      {
                         category.analyze(history, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
                      } 
                      catch (OperationCanceledException e)
                      {
                         // A cancel thrown inside a category ends the whole analysis, not just
                         // that category.
                         return;
                      }
                      catch (Exception e)
                      {
                         // Any other failure is logged and the remaining categories still run.
                         Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
                      } 
                   }
   
                   // Cleared so getCodeReviewResource returns null once the resource is done.
                   codeReviewRes = null;
                }
                monitor.worked(PROGRESS_SCALE);
             }
         } 
         
         else 
         {
        	IResource resource = (IResource) history.getProviderPropertyHash().get("realtimeResource");
        	// The "realtimeCompUnit" entry may hold a CompilationUnit, which is reused with the saved file's
        	// ICompilationUnit; otherwise the saved file is parsed as in a full analysis.
        	Object realtimeCompUnit = history.getProviderPropertyHash().get("realtimeCompUnit");
        	// Both keys include the file's OS path, so results of different files never mix, e.g.
        	// "REALTIME" plus the path of A.java.
        	String propertyName = new StringBuilder("REALTIME").append(resource.getFullPath().toOSString()).toString();
        	String oldPropertyName = new StringBuilder(ANALYSIS_OLDREALTIME).append(resource.getFullPath().toOSString()).toString();
        	// Starts an empty list before the categories run; a realtime history id makes
        	// generateResultsForASTNode append to this list instead of the history.
        	setProperty(history.getHistoryId(), propertyName, new ArrayList<AbstractAnalysisResult>(1)); 
        	// Reusing a supplied AST skips reparsing the file.
        	CodeReviewResource codeReviewResrc = realtimeCompUnit instanceof CompilationUnit
        		? new CodeReviewResource(resource, (CompilationUnit) realtimeCompUnit, JavaCore.createCompilationUnitFrom((IFile) resource))
        		: new CodeReviewResource(resource);
        	setProperty(history.getHistoryId(), RESOURCE_PROPERTY, codeReviewResrc);
        	// Every owned element is cast to DefaultAnalysisCategory, but only those the history
        	// contains are run.
        	for (AbstractAnalysisElement element : getOwnedElements())
            {
               if (monitor.isCanceled()) 
               {
                  return;
               }
               DefaultAnalysisCategory category = (DefaultAnalysisCategory) element;
               if (history.containsAnalysisElement(category)) 
               {
                  try 
                  {
                      category.analyze(history);
                  }
                  catch (Exception e)
                  {
                	  Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
                  }
               }
            } 
            // Null on the first realtime run of a file, so an empty list stands in.
            List<?> oldResults = (List<?>) getProperty(history.getHistoryId(), oldPropertyName);
            if(oldResults == null)
            {
            	oldResults = new ArrayList<AbstractAnalysisResult>(1);
            }
           
            List <?> results = (List<?>) getProperty(history.getHistoryId(), propertyName);
            List<Object> keptResults = new ArrayList<Object>();
           
            // Each new result equal to an old one moves the old one to keptResults and is dropped
            // from both lists. Afterwards results holds only new findings and oldResults only
            // vanished ones, e.g. old {A, B} and new {B, C} keep B, mark C and unmark A.
            for(Iterator <?> it = results.iterator(); it.hasNext();)
            {
            	ResourceAnalysisResult crresult = (ResourceAnalysisResult) it.next();
            	boolean found = false;
            	for(Iterator <?> itOld = oldResults.iterator(); itOld.hasNext() && !found;)
                {
            		 ResourceAnalysisResult  croldresult = (ResourceAnalysisResult) itOld.next();
            		 if(crresult.equals(croldresult))
            		 {
                		 found = true;
                		 keptResults.add(croldresult);
            			 itOld.remove();
            		 }
            	}
                if(found)
                {
                	it.remove();
                }
            }
            
            for(Iterator <?> it = results.iterator(); it.hasNext();)
            {
            	CodeReviewRealtimeResult  crresult = (CodeReviewRealtimeResult) it.next();
            	crresult.createMarker();
            }
            for(Iterator <?> itOld = oldResults.iterator(); itOld.hasNext();)
            {
            	CodeReviewRealtimeResult  croldresult = (CodeReviewRealtimeResult) itOld.next();
            	croldresult.destroyMarker();
            }
            // The persisting results, which keep their markers, and the new ones are saved as the
            // old set for the next run.
            keptResults.addAll(results);
            setProperty(history.getHistoryId(), oldPropertyName,  keptResults);
         }
      }
      finally
      {
         // Runs on every exit, including cancellation returns, so the resource property never
         // outlives the run.
         monitor.done();
         removeProperty(history.getHistoryId(), RESOURCE_PROPERTY);
         tearDown();
      }
   }
  
   /**
    * Orders resources by file name alone, comparing with the ICU collator of the default locale.
    */
   static final class ResourceComparator implements Comparator<IResource>
   {
      /**
       * Shared by all comparisons; the static block sets primary strength once, so names differing
       * only in case or accents, such as "a.java" and "A.java", compare equal.
       */
      static final RuleBasedCollator collator = (RuleBasedCollator) RuleBasedCollator.getInstance();
      static 
      {
         collator.setStrength(Collator.PRIMARY);
      }
     
      public int compare(IResource o1, IResource o2)
      {
         return collator.compare(o1.getName(), o2.getName());
      }
   }
 
   /**
    * Non-null only while a resource is being analyzed in full mode.
    */
   public CodeReviewResource getCodeReviewResource()
   {
      return codeReviewRes;
   }
   
   /**
    * Returns an analysis score based on the results.  The more severe the
    * result, the lower the score
    */
   public final long getAnalysisScore(AnalysisHistory history)
   {    
      // Each visible result whose rule has a SEVERITY parameter adds a weight that halves per
      // level, from 0.32 for "4" down to 0.02 for "0". For example, one "4" and one "3" over 10
      // resources give 0.48, then 10 / 0.48 ≈ 20.833, returned as 20833.
      double score = 0.0;
      for(AbstractAnalysisResult result : history.getResults())
      {
         // Do not include hidden results in the score
         if(result.isVisible())
         {
            // Get the rule that created this result
            AbstractAnalysisRule rule = (AbstractAnalysisRule)result.getOwner();
            // Get the severity
            AnalysisParameter param = rule.getParameter("SEVERITY"); //$NON-NLS-1$
            
            // Rules without SEVERITY, or with any other value, add nothing.
            if(param != null)
            {
               String severity = param.getValue();
               if(severity.equals("4")) //$NON-NLS-1$
               {
                  // High
                  score += 0.32;
               }
               else if(severity.equals("3")) //$NON-NLS-1$
               {
                  // Medium high
                  score += 0.16;
               }
               else if(severity.equals("2")) //$NON-NLS-1$
               {
                  // Medium
                  score += 0.08;
               }
               else if(severity.equals("1")) //$NON-NLS-1$
               {
                  // Medium low
                  score += 0.04;
               }
               else if(severity.equals("0")) //$NON-NLS-1$
               {
                  // Low
                  score += 0.02;
               }
            }
         }
      }
      
      // A zero sum skips the division, so no scored results return 0.
      if(score != 0.0)
      {
         // Score = count of analyzed resources / total score
         score = (double)(history.getAnalyzedResources().size()) / score;
      }
      
      // Multiplying by 1000 before rounding keeps three decimals in the long.
      return (long)Math.round(score * 1000);
   }

   public int getProviderQualityType() 
   {
      return 0;
   }

   /**
    * Java projects are built by the shared factory instance.
    */
   public AbstractProjectFactory getProjectFactory() {
       return JavaProjectFactory.getInstance();
   }
   
   /**
    * Drops the current resource before the base class cleanup runs.
    */
   @Override
   protected void tearDown()
   {
      codeReviewRes = null;
      super.tearDown();
   }   
}
