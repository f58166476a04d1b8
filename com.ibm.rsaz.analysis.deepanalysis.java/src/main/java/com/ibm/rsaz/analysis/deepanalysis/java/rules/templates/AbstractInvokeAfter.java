/*
 * Checks each configured pair of methods over WALA call graphs, where the second method is
 * expected after the first, and records a code review result at each violation. analyze fetches
 * the deep-analysis data and splits the rule's entry points into groups of up to 200. For each
 * group it builds a call graph with the subclass's filters, turns the METHODS parameter into
 * specifications and runs the tracker from the graph's entry nodes. Subclasses choose receiver or
 * result matching and the must-not-happen flag. getOptions derives the data-collection options
 * from the same parameter once and then caches them.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisData;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResult;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptionsProvider;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.deepanalysis.java.internal.provider.DeepAnalysisProvider;
import com.ibm.rsaz.analysis.deepanalysis.java.internal.util.DataCollectorOptionsUtil;
import com.ibm.rsaz.analysis.deepanalysis.java.internal.util.SubTypeSignatureFilter;
import com.ibm.rsaz.analysis.deepanalysis.java.rule.util.RSARMustHappenAfter;
import com.ibm.rsaz.analysis.deepanalysis.java.rule.util.TrackerMustHappenAfter;
import com.ibm.rsaz.analysis.deepanalysis.java.util.DeepAnalysisJavaUtil;
import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.SignatureFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustHappenAfterSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustInvokeOnReceiver;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustInvokeOnResult;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.impl.DefaultEntrypoint;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.util.ref.ReferenceCleanser;
import com.ibm.wala.util.warnings.WalaException;
import com.ibm.wala.util.warnings.Warnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

@SuppressWarnings("restriction")
public abstract  class AbstractInvokeAfter extends DeepAnalysisRule implements DataCollectionOptionsProvider {

	// Parameter for the set of methods whose post rules are specified
	private static final String METHOD_PAIRS = "METHODS"; //$NON-NLS-1$
	
	// Maximum number of entry points in a call graph
	private static final int MAX_ENTRY_POINTS_NUMBER = 200;
	
	private static final int BATCH_SIZE = 5;
	
	// Data collection options, built lazily from the method pairs parameter
	private Set<DataCollectionOptions> options = null;

	// Flag to use the tracker-based analysis
	private static final boolean USE_TRACKER = true;
	
	private static final boolean DEBUG = false;
	
	/** {@inheritDoc} */
	public void analyze(AnalysisHistory history) {
		// Delegates with a no-op monitor so callers without progress reporting can run the rule.
		analyze(history, new NullProgressMonitor());
	}

	/** {@inheritDoc} */
	public void analyze(AnalysisHistory history, IProgressMonitor monitor) {

		// Get the Deep Analysis Data from the DataCollector Manager
		DataCollector  dataCollector = null;
		// The cast on the next line expects this collector to yield DeepAnalysisData; the same ID
		// is also declared in getBasicRequiredDataCollectorsID.
		dataCollector = AnalysisDataCollectorsManager.getDataCollector("com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataCollector"); //$NON-NLS-1$
		DeepAnalysisData data = (DeepAnalysisData) dataCollector.getAnalysisData();
		
		// 100 units in total; the per-node-batch share below is computed against this.
		monitor.beginTask("", 100); //$NON-NLS-1$
		monitor.subTask(getLabel());
		try {
		
			/*
			 * The entry points are split into batches of at most MAX_ENTRY_POINTS_NUMBER
			 * and a call graph is generated for each batch.
			 */
			
			// Get batches of call graph entry points
			Set<Set<DefaultEntrypoint>> callGraphEntryPointsBatches = getEntryPointsBatches( data);
			
			// The batches come from a HashSet, so their processing order is unspecified; an empty
			// entry point set means no iteration and no results.
			for( Set<DefaultEntrypoint> callGraphEntryPointsBatch : callGraphEntryPointsBatches) {
			
				// Get the call graph and return if it is null
				CallGraph cg = data.getCallGraph(getFilters(), getId(), callGraphEntryPointsBatch, monitor);
				PointerAnalysis pa = data.getPointerAnalysis();
				// A null graph or pointer analysis ends the whole run, not only this batch, so
				// later batches are not analyzed.
				if (null == cg || null == pa) return;
				
				// Checked between building the graph and building the specifications.
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				
				// Rebuilt from the METHODS parameter for every entry point batch.
				Set<MustHappenAfterSpecification> specs = getMustHappenAfterSpecification();
				
				// Looks up all of the rule's entry points, not only this batch's; those without a
				// node in this graph add nothing.
				Collection<CGNode> nodes = getEntryNodes(cg, data);

				// With no entry nodes, no tracker runs and no progress is reported for this batch.
				if (nodes.size()>0 ){
					
					Collection<Collection<CGNode>> nodeBatches;
					// All entry nodes go in one batch, so one tracker runs over the whole graph.
					nodeBatches = Collections.singleton(nodes);
					
					// With the single batch this is 100/(1+1) = 50 units: one share is reported
					// now and one after the batch finishes.
					int progressPerNodeBatch = 100/(nodeBatches.size()+1);
					monitor.worked(progressPerNodeBatch);

					for( Collection<CGNode> nodeBatch : nodeBatches) {
					
						try {
							if( USE_TRACKER) {
								// The must-not-happen flag comes from the subclass and is passed
								// to the tracker unchanged.
								TrackerMustHappenAfter rule = new TrackerMustHappenAfter(specs, cg, getMustNotHappen());
			
								Collection<TrackerMustHappenAfter.TrackerViolation> violations = rule.perform(nodeBatch);
								// A null result is treated the same as no violations.
								if ( violations != null ){
									for (TrackerMustHappenAfter.TrackerViolation v : violations){
										generateResultForTrackerViolation(history, v);
									}
								}
							}
						} catch (CancelException e) {
							// Analysis failures are logged against this rule's ID and the loop
							// goes on; the finally block still runs.
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure , getId()), e );
						} catch (WalaException e) {
							Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, getId()), e );
						} 
						finally {
							// Don't cache WALA things after rule run
							ReferenceCleanser.clearSoftCaches();
							// Warnings are cleared along with the caches, so those gathered for
							// this graph do not carry into the next one.
							Warnings.clear();
							// A cancellation here leaves both loops; the outer finally still calls
							// done.
							if (monitor.isCanceled())
								throw new OperationCanceledException();
							monitor.worked(progressPerNodeBatch);
						}
					}
				}
			}
		} finally {
			// Runs on every exit path, including the early return and cancellation.
			monitor.done();
		}
	}

	private Collection<Collection<CGNode>> getBatches(Collection<CGNode> nodes) {
		Collection<Collection<CGNode>> batches;
		
		batches = new ArrayList<Collection<CGNode>>(1);
		Collection<CGNode> batch = null;
		
		Iterator<CGNode> nodeIterator = nodes.iterator();
		while( nodeIterator.hasNext()) {
			CGNode node = nodeIterator.next();
			if( batch == null) {
				batch = new ArrayList<CGNode>(BATCH_SIZE);
				batch.add(node);
			}
			else {
				if( batch.size() < BATCH_SIZE) {
					batch.add(node);
				}
			}
			if( (batch.size() == BATCH_SIZE) || (nodeIterator.hasNext() == false)) {
				batches.add(batch);
				batch = new ArrayList<CGNode>(BATCH_SIZE);
			}
		}
		return batches;
	}

	/**
	 * Splits the rule's entry points, in iteration order, into sets of at most
	 * MAX_ENTRY_POINTS_NUMBER; for example, 450 entries give sets of 200, 200 and 50, and no
	 * entries give an empty result.
	 */
	private Set<Set<DefaultEntrypoint>> getEntryPointsBatches(
			DeepAnalysisData data) {

		Set<Set<DefaultEntrypoint>> batches = new HashSet<Set<DefaultEntrypoint>>(1);
		
		// Get the entry points
		Set<DefaultEntrypoint> allEntries = data.getEntryPoints(getId());
		
		// Fill in the batches
		Set<DefaultEntrypoint> batch = null;
		
		int counter = 0;
		Iterator<DefaultEntrypoint> iterator = allEntries.iterator();
		while( iterator.hasNext()) {
			
			// Counter values 0, 200, 400 and so on open a new set, which is added to the result
			// before it is filled.
			if (counter % MAX_ENTRY_POINTS_NUMBER == 0) {
				batch = new HashSet<DefaultEntrypoint>(10);
				batches.add( batch);
			}
			batch.add(iterator.next());
			counter++;
		}
		return batches;
	}


	/**
	 * Maps each entry point's method reference to its call-graph nodes; one method can give
	 * several nodes, and all of them are kept.
	 */
	private Collection<CGNode> getEntryNodes(CallGraph cg, DeepAnalysisData data) {
		// Get entry nodes of the call graph	
		Collection<CGNode> nodes = new ArrayList<CGNode>(1);
		Collection<DefaultEntrypoint> entries = data.getEntryPoints( getId());
		
		for (DefaultEntrypoint entry : entries ){
				Set<CGNode> entryNodes = cg.getNodes(entry.getMethod().getReference());
				if ( ! entryNodes.isEmpty())
					nodes.addAll(entryNodes);
		}
		return nodes;
	}

	private void generateResultForViolation(AnalysisHistory history, RSARMustHappenAfter.Violation v) {
		int line = 0;
		int firstCol = 0;
		int lastCol = 0;
		try {
			line = v.getLineNumber();
		} catch (InvalidClassFileException e) {
			return;
		}
		IMethod iMethod =v.getNode().getMethod();
		IClass iClass = iMethod.getDeclaringClass();
		IResource iResource = DeepAnalysisJavaUtil.findIResource(iClass);
		if (null != iResource) {
			CodeReviewResource resource = new CodeReviewResource( iResource);
			
			String id = history.getHistoryId();
			addHistoryResultSet(id, new CodeReviewResult(
					resource.getIResource().getFullPath().toString(), line,
					resource.getResourceCompUnit().getPosition(line, firstCol),
					lastCol  - firstCol,
					resource.getICompilationUnit().getResource(),
					this,
					id,
					true));
		
		}
		
	}
	
	/**
	 * Reports one result per violation at the violation's line in the source of its class; a class
	 * with no workspace resource gives no result.
	 */
	private void generateResultForTrackerViolation(AnalysisHistory history, TrackerMustHappenAfter.TrackerViolation v) {
		int line = 0;
		int firstCol = 0;
		int lastCol = 0;
		line = v.getLineNumber();
		IClass iClass = v.getIClass();
		IResource iResource = DeepAnalysisJavaUtil.findIResource( iClass);
		if (null != iResource) {
			CodeReviewResource resource = new CodeReviewResource( iResource);
			
			String id = history.getHistoryId();
			// Both column values are 0, so the result starts at the offset of column 0 on that
			// line and has length 0.
			addHistoryResultSet( id, new CodeReviewResult(
					resource.getIResource().getFullPath().toString(), line,
					resource.getResourceCompUnit().getPosition(line, firstCol),
					lastCol  - firstCol,
					resource.getICompilationUnit().getResource(), 
					this,
					id,
					true));
		}
	}

	/**
	 * Parses METHODS as comma-separated "first-second" pairs; for example, "a()-b()" gives an
	 * exact filter for a() and a subtype filter over the sub-signatures of b(). Each entry must
	 * contain "-", or reading index 1 throws. The subclass's receiver flag picks one specification
	 * type for all pairs.
	 */
	private Set<MustHappenAfterSpecification> getMustHappenAfterSpecification() {
		Set<MustHappenAfterSpecification> specSet = new HashSet<MustHappenAfterSpecification>(1);
		boolean useReceiver = getMustInvokeOnReceiver();
		String[] methodPairs = getParameter(METHOD_PAIRS).getValue().split(","); //$NON-NLS-1$
		for (String methodPair : methodPairs){
			String[] methodSignatures = methodPair.split("-"); //$NON-NLS-1$ 
			IMethodFilter m1 = new SignatureFilter(methodSignatures[0].trim());
			String signature = methodSignatures[1].trim();
			// Only the second signature is expanded to sub-signatures; the first is matched as
			// written.
			IMethodFilter m2 = new SubTypeSignatureFilter(DeepAnalysisProvider.getSubSignatures(signature));
			if (useReceiver) 
				specSet.add( new MustInvokeOnReceiver(m1,m2));
			else 
				specSet.add( new MustInvokeOnResult(m1,m2));
		}

		return specSet;
	}
	
	/**
	 * Picks MustInvokeOnReceiver when true and MustInvokeOnResult when false, for every pair.
	 */
	protected abstract boolean getMustInvokeOnReceiver();
	/**
	 * Passed unchanged to each TrackerMustHappenAfter that analyze creates.
	 */
	protected abstract boolean getMustNotHappen();
	
	/**
	 * Collectors this rule needs; analyze reads data from the first of them.
	 */
	public Set<String> getBasicRequiredDataCollectorsID() {
		Set<String> ids = new HashSet<String>();
		ids.add("com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataCollector"); //$NON-NLS-1$
		ids.add("com.ibm.rsaz.analysis.architecture.java.collector.TypeDataCollector"); //$NON-NLS-1$
		return ids;
	}

	/**
	 * Splits METHODS the same way as getMustHappenAfterSpecification but keeps both signatures as
	 * trimmed text. They go in parallel lists, where index i holds pair i, and are handed with the
	 * rule ID to DataCollectorOptionsUtil. Any options built earlier are replaced.
	 */
	public void populateOptions() {
		options = new HashSet<DataCollectionOptions>(1);
		String[] methodPairs = getParameter(METHOD_PAIRS).getValue().split(","); //$NON-NLS-1$ 
		List<String> startingSignatures = new ArrayList<String>(2);
		List<String> endingSignatures = new ArrayList<String>(2);
		for (String methodPair : methodPairs){
			String[] methodSignatures = methodPair.split("-"); //$NON-NLS-1$ 
			startingSignatures.add(methodSignatures[0].trim());
			endingSignatures.add(methodSignatures[1].trim());
			
		}
		
		DataCollectorOptionsUtil.populateDetailedMustReferenceOptions(options, startingSignatures, endingSignatures, getId());
	}

	/**
	 * Builds the options on the first call only; later changes to METHODS are not seen until
	 * populateOptions runs again.
	 */
	public Set<DataCollectionOptions> getOptions() {
		if (options == null)
			populateOptions();
		
		return options;
	}
 
}
