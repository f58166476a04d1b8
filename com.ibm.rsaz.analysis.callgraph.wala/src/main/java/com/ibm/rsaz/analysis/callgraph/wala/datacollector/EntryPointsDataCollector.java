/*
 * Fills an EntryPointData with method signatures grouped by rule id. It works in one of two modes.
 * If any option is a NonPublicallyInvokedPublicMethodsOptions, it walks the resources from the
 * Java artifact collector and stores each one's publicly invoked method signatures under "*".
 * Otherwise each selector option is handled on its own. It seeds a set of methods and a set of
 * accepted type names. For must-reference options it then repeatedly runs JDT reference searches,
 * over a scope built from the type data collector's types, to follow callers outward. Progress is
 * PROGRESS_SCALE units per resource or option, and cancellation raises OperationCanceledException.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.AbstractMethodSelectorOption;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.DetailedMustReferenceMethodOptions;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.NonPublicallyInvokedPublicMethodsOptions;
import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.data.AbstractDataCollector;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;
import com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;

/**
 * A data collector for entry points of the analysis. It can operate in two
 * modes. 
 * <ul>
 * 	<li>In the first mode it will collect the publicly invoked methods of all
 *  resources and use them as entry points. We call this mode the
 *  <code><i>collect all</i></code> mode.</li>
 * 
 * 	<li>In the second mode it will map from a selector to a set of methods. 
 *  Selector is a method, and the entry points are the methods that reference
 *  it, followed transitively through referencing methods whose return type
 *  matches the selector's types.</li>
 *  </ul><br/>
 * 
 * To initiate the collection of method, two types of options can be set,
 * {@link AbstractMethodSelectorOption} and {@link NonPublicallyInvokedPublicMethodsOptions}.
 * If {@link NonPublicallyInvokedPublicMethodsOptions} is set the collector will 
 * operate in <code><i>collect all</i></code> mode, otherwise it uses the selectors.
 *  
 */
public final class EntryPointsDataCollector extends AbstractDataCollector {
	/**
	 * Data collector's defined id.
	 */
	public static final String DEFINED_ID = "com.ibm.rsaz.analysis.callgraph.wala.datacollector.EntryPointsDataCollector"; //$NON-NLS-1$
	
	/**
	 * Work units per item: beginTask is given count times this and worked() adds it once per item,
	 * so the two totals agree.
	 */
	private static final int PROGRESS_SCALE = 10;
	
	/**
	 * One static engine, shared by every instance and every search this class runs.
	 */
	private static SearchEngine engine = new SearchEngine();
	
	/**
	 * {@inheritDoc}
	 */
    protected void startCollectingData(IProgressMonitor progressMonitor) {
		try {
			
			// A single collect-all option switches the whole run; any selector options are then
			// ignored.
			boolean collectAll = isInCollectAllMode();
			
			if(collectAll) {
				DataCollector dataCollector = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);
				// If the artifact collector or its data is missing, nothing is collected and
				// beginTask is skipped, though done() still runs in the finally block.
				if(null != dataCollector) {
					AbstractArtifactDataCollector.ResourcesList resources = (AbstractArtifactDataCollector.ResourcesList)(Object)dataCollector.getAnalysisData();
					if(null != resources) {
						progressMonitor.beginTask(getLabel(), resources.size()*PROGRESS_SCALE);
						progressMonitor.subTask(""); //$NON-NLS-1$
						collectAllEntryPoints(resources, progressMonitor);
					}
				}
			} else {
				// The total counts every option, not only selectors, because the loop calls
				// worked() once per option of any kind.
				progressMonitor.beginTask(getLabel(), getOptions().size()*PROGRESS_SCALE);
				progressMonitor.subTask(""); //$NON-NLS-1$
				collectEntryPointsUsingSelectors(progressMonitor);
			}
		} finally {
		    // Closing in finally ends the task even when cancellation throws
		    // OperationCanceledException.
		    progressMonitor.done();
		}	
    }
    
    /**
     * For detailed options, the seeds are each pair's start method. The accepted names are the
     * pair's return type plus those supertypes that declare a method similar to the end method.
     * Example: return type B implements A, and A declares a match, so the accepted names are the
     * names of A and B. For other options, the seeds are the option's methods and the accepted
     * names are their declaring types.
     */
    private void populateMethodsAndTypes(AbstractMethodSelectorOption  mustReferenceOption, Set<IMethod> methods, Set<String> typesFullSignatures) {
    	if(mustReferenceOption instanceof DetailedMustReferenceMethodOptions) {			 	
		 	List<MethodPair> methodPairs = ((DetailedMustReferenceMethodOptions) mustReferenceOption).getMethodPairs();

			 for(MethodPair methodPair : methodPairs) {
				 methods.add(methodPair.getStartMethod());
				 typesFullSignatures.addAll(getAncestorHierarchyOfReturnType(methodPair));
				 typesFullSignatures.add(methodPair.getReturnType().getFullyQualifiedName());
			 }
		} else {
		 	methods.addAll(mustReferenceOption.getMethods());
		 	for (IMethod iMethod : mustReferenceOption.getMethods()) {
					typesFullSignatures.add(iMethod.getDeclaringType().getFullyQualifiedName());
			}
		}
    }
    
    private void collectEntryPointsUsingSelectors(IProgressMonitor progressMonitor) {
    	EntryPointData data = (EntryPointData)getAnalysisData();	
		
		IJavaSearchScope searchScope = createSearchScope();
		
		/*
		 *	Get a list of all of the methods signatures that match the selector.
		 */
		for(DataCollectionOptions dataCollectionOptions: getOptions()) {
			if(dataCollectionOptions instanceof AbstractMethodSelectorOption) {
				AbstractMethodSelectorOption rr = (AbstractMethodSelectorOption)dataCollectionOptions;
				// Fresh sets per option keep each rule's results apart; allMethods becomes this
				// rule's result.
				Set<IMethod> allMethods = new HashSet<IMethod>(5);
				Set<IMethod> methods = new HashSet<IMethod>(2);
				Set<String> typesFullSignatures = new HashSet<String>(2);
				populateMethodsAndTypes(rr, methods, typesFullSignatures);
				// Only these two getType values fill allMethods; any other value records an empty
				// signature set for the rule.
				if(rr.getType() == "com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.MustReferenceMethodOptions") { //$NON-NLS-1$
					handleMustReferenceOption(progressMonitor, searchScope,
							allMethods, methods, typesFullSignatures);
				}else if(rr.getType() == "com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.ExactMethodMatchOption"){ //$NON-NLS-1$
					 allMethods.addAll(rr.getMethods());
				}
	            
				// An entry is recorded under the rule id even when no methods were found.
				data.addEntryPoints(rr.getRuleID(), getSignatures(allMethods)); 			
			}
		    progressMonitor.worked(PROGRESS_SCALE);
		}
    }
    
	/**
	 * Runs a breadth-first walk over callers. Each round searches for references to every method
	 * in `methods`, and the callers found are added to allMethods. Callers whose return type
	 * resolves to an accepted name form the next round's frontier. The walk stops after a round
	 * that finds no such caller. Example: seed m has callers a (returning an accepted type) and b.
	 * The result becomes {a, b} and round two searches only a.
	 */
	private void handleMustReferenceOption(IProgressMonitor progressMonitor,
			IJavaSearchScope searchScope, Set<IMethod> allMethods,
			Set<IMethod> methods, Set<String> typesFullSignatures) {
		Set<IMethod> allVisitedMethods = new HashSet<IMethod>(allMethods.size());
		Set<IMethod> foundMethods = new HashSet<IMethod>(allMethods.size());
		OUTER: while(true) {
			foundMethods.clear(); 
			for(Iterator<IMethod> it = methods.iterator(); it.hasNext();) {
				IMethod iMethod = it.next();
				
				// Passing allVisitedMethods makes the requestor drop already searched methods, so
				// cycles cannot refill the frontier forever.
				MethodSearchRequestor requestor = new MethodSearchRequestor(allVisitedMethods);
				SearchPattern pattern = SearchPattern.createPattern(iMethod, IJavaSearchConstants.REFERENCES);
				
				try {
				    // No progress is reported by the search itself; a CoreException is treated as
				    // finding no callers.
				    engine.search(pattern,new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()}, searchScope, requestor, (IProgressMonitor)null);
				} catch (CoreException e) {
                    /* Move on to the next method. */
				}
				
				Set<IMethod> referencingMethods = requestor.getMethods();
				if(!referencingMethods.isEmpty()) { 
				    // Drops self-references from recursive methods so a method never becomes its
				    // own frontier entry.
				    referencingMethods.remove(iMethod);
				    allMethods.addAll(referencingMethods);
				    // A method that has callers is replaced in the result by those callers, so
				    // chain links drop out and the outermost callers remain. A method without
				    // callers stays in the result.
				    allMethods.remove(iMethod);
				    try {
						// An exception while resolving one caller's return type ends the check for
						// the rest of this batch, and those remaining callers are not followed.
						for(IMethod method : referencingMethods) {
							if(checkReturnType(typesFullSignatures, method)) {
							   foundMethods.add(method);
							}	
						}
					} catch (JavaModelException e) {
						/* Ignore */
					}
				}
				
				// Marked only after its own search, so later searches exclude it as a caller.
				allVisitedMethods.add(iMethod);
				if(progressMonitor.isCanceled())
					throw new OperationCanceledException();
			}
			
			// The frontier is replaced, not extended, so each round searches only the newly found
			// methods.
			methods.clear();
		    methods.addAll(foundMethods);

		    if(foundMethods.isEmpty()) {
		    	break OUTER;
		    }
		}
	}
	
	private boolean checkReturnType(Set<String> typesFullSignatures,
			IMethod method) throws JavaModelException, IllegalArgumentException 
	{
		// The return type signature is resolved in the context of the declaring type to a fully
		// qualified name, so it can be compared with the accepted names.
		String fullSignature=EntryPointsUtility.getResolvedTypeName(method.getReturnType(),method.getDeclaringType());
		return typesFullSignatures.contains(fullSignature);
	}
    
	private Collection<String> getSignatures(Set<IMethod> allMethods) {
		// Collected into a set, so methods that give the same signature are stored once.
		Set<String> signatures = new HashSet<String>(allMethods.size());
		
		for(IMethod method : allMethods) {
			signatures.add(EntryPointsUtility.getMethodSignature(method));
		}
		
		return signatures;
	}
	
	@SuppressWarnings("unchecked")
	private IJavaSearchScope createSearchScope() {
		// The search is limited to the types known to the type data collector.
		DataCollector dataCollector = AnalysisDataCollectorsManager.getDataCollector("com.ibm.rsaz.analysis.architecture.java.collector.TypeDataCollector"); //$NON-NLS-1$
		TypesDataMap dataMap = (TypesDataMap)dataCollector.getAnalysisData();

		Set entries = dataMap.entrySet();
		
		List<IType> list = new ArrayList<IType>(5);
		
		for(Iterator it=entries.iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			Object data = entry.getKey();
			// Only IType keys become scope elements; keys of any other kind are skipped.
			if(data instanceof IType) {
				IType type = (IType) data;
				list.add(type);
			}
		}
		
		return SearchEngine.createJavaSearchScope(list.toArray(new IJavaElement[0]));
	}
    
	private boolean isInCollectAllMode() {
		boolean collectAll = false;
		
		Set<DataCollectionOptions> options = getOptions();
		for(DataCollectionOptions dataCollectionOptions : options) {
			if(dataCollectionOptions instanceof NonPublicallyInvokedPublicMethodsOptions) {
				collectAll = true;
				break;
			}
		}
		
		return collectAll;
    }
	    
    /**
     * Each resource is wrapped in a CodeReviewResource, and its publicly invoked method signatures
     * go under the shared rule id "*". The sub-task label shows the 1-based position out of the
     * list size.
     */
    private void collectAllEntryPoints(AbstractArtifactDataCollector.ResourcesList resources, IProgressMonitor progressMonitor) {
        EntryPointData data = (EntryPointData)getAnalysisData();
        int counter = 0;
        Integer size = new Integer(resources.size());
        for(Iterator<IResource> it = resources.iterator(); it.hasNext();) {
			++counter;
        	// Cancellation is checked before each resource, so a cancelled run stops at a resource
        	// boundary.
        	if(progressMonitor.isCanceled())
        		throw new OperationCanceledException();
        	progressMonitor.subTask(CoreMessages.bind(CoreMessages.progress_label, new Integer(counter), size));
        	CodeReviewResource resource = new CodeReviewResource(it.next());

            Set<String> methods = EntryPointsUtility.getPublicallyInokedMethodsSignature(resource);
            
            data.addEntryPoints("*", methods); //$NON-NLS-1$

            progressMonitor.worked(PROGRESS_SCALE);
        }    
    }
    
    /**
     * Collects the names of supertypes of the pair's return type that declare a method similar to
     * its end method. The return type itself is not added here; the caller adds it. Any exception
     * ends the scan and returns the names gathered so far, possibly none.
     */
    private Set<String> getAncestorHierarchyOfReturnType(MethodPair pair) {
		Set<String> hierarchy = new HashSet<String>(2);
    	IType returnType = pair.getReturnType();
		
		try {
			ITypeHierarchy typeHierarchy = returnType.newTypeHierarchy(new NullProgressMonitor());
			IType[] typeArray = typeHierarchy.getAllSupertypes(returnType);
			IMethod[] methods = null;
			IType type = null;
			IMethod endMethod = pair.getEndMethod();
			for(int i = 0; i < typeArray.length; i++) {
				type = typeArray[i];
				methods = type.getMethods();
				for(int j = 0; j < methods.length; j++) {
					
					if(methods[j].isSimilar(endMethod)) {
						hierarchy.add(typeArray[i].getFullyQualifiedName());
						// Stops after the first similar method, so each supertype is checked for a
						// match only once.
						break;
					}
				}
			}
		} catch (Exception e) {
			/* Ignore */
		}
		
		return hierarchy;
	}
    
    /**
	 * {@inheritDoc}
	 */
	public AnalysisData createAnalysisData() {
		// Each call returns a new, empty data object.
		return new EntryPointData();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getLabel() {
		return Messages.getString("EntryPointDataCollector.LABEL"); //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void tearDown() {
		EntryPointData data = (EntryPointData)getAnalysisData();
		// The data may not exist yet if collection never ran, so tear-down is skipped in that
		// case.
		if(null != data)
			data.tearDown();
		super.tearDown();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean understands(DataCollectionOptions options) {
		// Accepts the two option kinds that startCollectingData uses to choose its mode.
		if(options instanceof AbstractMethodSelectorOption || options instanceof NonPublicallyInvokedPublicMethodsOptions)
			return true;
		return false;
	}
}
