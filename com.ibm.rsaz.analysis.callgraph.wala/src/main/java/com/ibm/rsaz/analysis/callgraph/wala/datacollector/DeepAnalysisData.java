package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder.RSARIRFactory;
import com.ibm.rsaz.analysis.callgraph.wala.callgraphbuilder.RSARNoReflectionZeroXCFABuilder;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.FilteredRSAZBypassMethodTargetSelector;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.RSAZBypassMethodTargetSelector;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.eclipse.util.EclipseProjectPath;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.CallGraphBuilder;
import com.ibm.wala.ipa.callgraph.impl.DefaultEntrypoint;
import com.ibm.wala.ipa.callgraph.impl.Util;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.ipa.cha.ClassHierarchy;
import com.ibm.wala.ipa.summaries.BypassClassTargetSelector;
import com.ibm.wala.ipa.summaries.MethodSummary;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public final class DeepAnalysisData implements AnalysisData{
	/**
	 * Pointer analysis of the most recently built call graph
	 */
	private PointerAnalysis pointerAnalysis = null;
	
    /**
	 * Cache the class hierarchy object constructed for this application
	 */
	private ClassHierarchy classHierarchy = null;
	
	
	/**
	 * List of types that must be included in the call graph construction 
	 * (either because they are called by application code, or because we 
	 * are specifically trying to trigger some analysis of them)
	 */
	private Set<TypeReference> apiReferences = null;
	
	/**
	 * Stores entry points against each rule
	 */
	private Map<String, Set<DefaultEntrypoint>> entryPointsMap = new HashMap<String, Set<DefaultEntrypoint>>(1);
	

	/**
	 * 
	 * Internally used by this class to wrap Set<String>
	 * 
	 */
	private static class APIRefWrapper{
		/**
		 * The initial set is replaced by the constructor, which keeps the caller's set itself;
		 * changing that set after caching changes the key and its hash.
		 */
		Set<String> domains = new HashSet<String>(5); 
		
		public APIRefWrapper(Set<String> domainsValue){
			domains = domainsValue;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj == this)
				return true;
			
			if(obj instanceof APIRefWrapper ){
				Set<String> secondObject = ((APIRefWrapper)obj).getDomains();
				// Equality is set equality on the domain strings, so two filters with the same
				// patterns in any order hit the same cache entry.
				if(secondObject.size() == domains.size() && secondObject.containsAll(domains)){
					return true;
				}
				return false;
			}
			return false;
		}
		
		Set<String> getDomains(){
			return domains;
		}
		
		@Override
		public int hashCode() {
			// Consistent with equals, because Set.hashCode is the sum of element hashes and does
			// not depend on order.
			return domains.hashCode();
		}
	}
	
	/**
	 * Cache for API refs. Key is the APIRefWrapper object & value is set 
	 * of TypeReference object. 
	 */
	private Map<APIRefWrapper, Set<TypeReference>> apiRefsCache = null;
	
	/**
	 * Size of apiRefsCache
	 */
	private static final int CACHESIZELIMIT = 3;
	
	/**
	 * Debug flag for CallGraph construction
	 */
	private static final boolean DEBUG = false;
	
	/**
	 * Debug flag for displaying the CallGraph using SWT
	 */
	private static final boolean DEBUG2 = false;
	
	/**
	 * Key under which entry points are made available to all the rules 
	 */
	public static final String ALL = "*";
	
	
	/**
	 * Returns the call graph for the rule specified
	 * @param ruleID rule id for which call graph should be created 
	 * @param progressMonitor progressMonitor
	 * @return CallGraph
	 */
	public CallGraph getCallGraph(String ruleID, IProgressMonitor progressMonitor){
		// An empty filter means only the apiReferences set by setApiReferences are forced into the
		// graph.
		return getCallGraph(ruleID, Collections.EMPTY_SET, progressMonitor);
	}
	
	
	/**
	 * Returns the call graph for the rule specified. Here callgraph is constructed only for
	 * signatures present in ruleSpecificFilter. It is important to note that, default filter
	 * should not be passed in the ruleSpecificFilter.
	 * @param ruleID rule id for which call graph should be created 
	 * @param ruleSpecificFilter APIs for which call graph should be constructed
	 * @param progressMonitor progressMonitor
	 * @return CallGraph
	 */
	public CallGraph getCallGraph(String ruleID, Set<String> ruleSpecificFilter, IProgressMonitor progressMonitor){
		// Entry points are the rule's own plus those stored under ALL; with none, no graph is
		// built and null is returned.
		Set<DefaultEntrypoint> entrypoints = getEntryPoints(ruleID);
		final CallGraph cg[] = new CallGraph[1];
		if(!entrypoints.isEmpty()){
			// An empty filter yields an empty set without touching the cache, so only the
			// apiReferences from setApiReferences are forced into the graph.
			Set<TypeReference> refs = convertToAPIReference(ruleSpecificFilter);
			// Entry points are fetched a second time here, which yields an equal but separate
			// copy, since getEntryPoints always builds a new set.
			AnalysisOptions options = makeAnalysisOptions(getAnalysisScope(), getEntryPoints(ruleID), getClassHierarchy(), refs);
			CallGraphBuilder builder = createCallGraphBuilder(getClassHierarchy(), options);
			try {
				cg[0] = builder.makeCallGraph(options, progressMonitor);
				// A build that returns normally after the monitor was cancelled is still treated
				// as cancelled, so a partial graph is never returned.
				if(progressMonitor.isCanceled()){
					throw new OperationCanceledException();
				}
			}catch (IllegalArgumentException e) {
				// report the failure and cancel
				Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, ruleID), e);
				// Both failure paths surface to callers as OperationCanceledException, so callers
				// cannot tell a bad argument from a user cancel except through the log.
				throw new OperationCanceledException();
			}catch (CancelException e) {
				// if cancelled, throw a cancel exception.
				Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, ruleID), e);
				throw new OperationCanceledException();
			}
			// pointerAnalysis is replaced only after a graph is built without error or cancel; a
			// failed, cancelled or skipped build leaves the previous analysis in place.
			pointerAnalysis = builder.getPointerAnalysis();
		}
		return cg[0];
	}
	
	
	/**
	 * Returns the call graph for the rule specified. Here callgraph is constructed only for
	 * signatures present in entry points which should be constructed using the filter specified
	 * by ruleSpecificFilter
	 * @param ruleSpecificFilter filter for function which call graph is to be constructed
	 * @param ruleID rule id for which call graph should be created 
	 * @param progressMonitor progressMonitor
	 * @return CallGraph
	 */
	public CallGraph getCallGraph(Set<DeepAnalysisDataFilter> ruleSpecificFilter, String ruleID, IProgressMonitor progressMonitor){
		return getCallGraph(ruleSpecificFilter, ruleID, getEntryPoints(ruleID), progressMonitor);
	}
	
	
	/**
	 * Returns the call graph for the rule specified. Here callgraph is constructed only for
	 * signatures present in entry points which should be constructed using the filter specified
	 * by ruleSpecificFilter
	 * @param ruleSpecificFilter filter for function which call graph is to be constructed
	 * @param ruleID rule id for which call graph should be created 
	 * @param entryPoints entry points for resolved methods in the application
	 * @param progressMonitor progressMonitor
	 * @return CallGraph
	 */
	public CallGraph getCallGraph(Set<DeepAnalysisDataFilter> ruleSpecificFilter, String ruleID, Set<DefaultEntrypoint> entryPoints, IProgressMonitor progressMonitor){
		// A one-element array holds the result so it can be assigned inside the try block and
		// returned after it.
		final CallGraph cg[] = new CallGraph[1];
		// The caller supplies the entry points here, so the ALL entries are included only if the
		// caller put them in the set.
		if(!entryPoints.isEmpty()){	
			AnalysisOptions options = makeAnalysisOptions(getAnalysisScope(), entryPoints, ruleSpecificFilter, getClassHierarchy());
			CallGraphBuilder builder = createCallGraphBuilder(getClassHierarchy(), options);
			try {
				cg[0] = builder.makeCallGraph(options, progressMonitor);
				if(progressMonitor.isCanceled()){
					throw new OperationCanceledException();
				}
			}catch (IllegalArgumentException e) {
				// report the failure and cancel
				Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, ruleID), e);
				throw new OperationCanceledException();
			}catch (CancelException e) {
				// if cancelled, throw a cancel exception.
				Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, ruleID), e);
				throw new OperationCanceledException();
			}
			pointerAnalysis = builder.getPointerAnalysis();
		}
		return cg[0];
	}
	
	
	
	/**
	 * this methods brings up window and shows call graph in the tree
	 * @param callGraph constructed call graph
	 */
	private static void bringUpSWTWindow(final CallGraph callGraph){
		Display display = Display.getDefault();
		final Shell shell = new Shell(display);
	    Label label = new Label(shell, SWT.WRAP);
	    label.setText("CallGraph : ");
	    final Tree tree = new Tree(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	    final TreeItem item = new TreeItem(tree, SWT.NONE);
	    item.setData(callGraph);
	    item.setText("Entry Nodes");
	    new TreeItem(item, SWT.NONE);
	    tree.addListener(SWT.Expand, new Listener() {
	        public void handleEvent(Event event) {
	          final TreeItem root = (TreeItem) event.item;
	          TreeItem[] items = root.getItems();
	          // children are filled lazily; a placeholder child has no data
	          for (int i = 0; i < items.length; i++) {
	            // A child that holds data means the item was already filled, so expanding again
	            // adds nothing.
	            if (items[i].getData() != null)
	            	return;
	            // Only the empty placeholder child is removed before the real children are added.
	            items[i].dispose();
	          }
	          Object data = root.getData();
	          if (data instanceof CallGraph) {
	            fillRoot(root, (CallGraph) data);
	          }  else if (data instanceof CGNode) {
	            CGNode node = (CGNode) data;
	            Iterator<CallSiteReference> callSitesIterator = node.iterateCallSites();
	            while(callSitesIterator.hasNext()){
	            	CallSiteReference callSiteRef = callSitesIterator.next();
	            	// A call site with several possible targets adds one child per target, and
	            	// recursive calls give an unbounded tree that grows only as items are
	            	// expanded.
	            	Set<CGNode> nodes = callGraph.getPossibleTargets(node, callSiteRef);
	            	for(CGNode node2:nodes){
	            		addTreeNode(root, callGraph, node2);
	            	}
	            }
	          }
	        }
	        
	        private void fillRoot(TreeItem root, CallGraph data) {
	          Collection<CGNode> entryPoints = data.getEntrypointNodes();
	          for (CGNode node:entryPoints) {
	            addTreeNode(root, data, node);
	          }
	        }
	      });


		Button OK = new Button (shell, SWT.PUSH);
		OK.setText("OK");
		class MySelectionAdapter extends SelectionAdapter {
			public void widgetSelected (SelectionEvent e) {
				shell.close ();
			}
		};
		OK.addSelectionListener (new MySelectionAdapter());
		Button CANCEL = new Button (shell, SWT.PUSH);
		CANCEL.setText("Cancel");
		CANCEL.addSelectionListener (new MySelectionAdapter());
		
		
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 4;
		formLayout.marginHeight = 4;
		shell.setLayout(formLayout);
		Point size = label.computeSize(-1, -1);
		final FormData labelData = new FormData(size.x, -1);
		labelData.left = new FormAttachment (0, 0);
		labelData.right = new FormAttachment (100, 0);
		label.setLayoutData(labelData);
		shell.addListener(SWT.Resize, new Listener() {public void handleEvent (Event e) {
			Rectangle rect = shell.getClientArea();
			// The 8 subtracted here is the 4-pixel margin on each side set above.
			labelData.width = rect.width - 8;
			shell.layout();
		}});
		FormData CANCELData = new FormData ();
		CANCELData.right = new FormAttachment (100, -4);
		CANCELData.bottom = new FormAttachment (100, 0);
		CANCEL.setLayoutData(CANCELData);
		FormData OKData = new FormData ();
		OKData.right = new FormAttachment (CANCEL, -4);
		OKData.bottom = new FormAttachment (100, 0);
		OK.setLayoutData(OKData);
		FormData listData = new FormData();
		listData.left = new FormAttachment (0, 0);
		listData.right = new FormAttachment (100, 0);
		listData.top = new FormAttachment (label, 4);
		listData.bottom = new FormAttachment (CANCEL, -4);
		tree.setLayoutData(listData);
	    shell.pack();
	    shell.open();
	    // Runs its own event loop, so the call blocks until the window closes.
	    while(!shell.isDisposed()){
	    	if(!display.readAndDispatch()){
	    		display.sleep();
	    	}
	    }
	}
	
	
	private static void addTreeNode(TreeItem treeItem, CallGraph callGraph, CGNode node) {
	    StringBuffer buffer = new StringBuffer();
	    // Methods not loaded by the source loader are marked as library methods.
	    boolean systemCall = !node.getMethod().getDeclaringClass().getClassLoader().getReference().equals(EclipseProjectPath.SOURCE_REF);
	    if(systemCall){
	    	buffer.append("[Library] ");
	    }
	    buffer.append("Method ");
	    buffer.append(node.getMethod().toString());
		TreeItem item = new TreeItem(treeItem, SWT.NONE);
		item.setText(buffer.toString());
		item.setData(node);
		// The empty child makes the item expandable so its callees can be filled on expand.
		new TreeItem(item, SWT.NONE);
	}
	
	
	/**
	 * converts strings into regular expressions and return all matching class references
	 * @param ruleSpecificFilter domain patterns to match
	 * @return a set of api references
	 */
	private Set<TypeReference> convertToAPIReference(Set<String> ruleSpecificFilter){
		// The empty result is immutable; it is returned only when the filter is empty and is never
		// stored in the cache.
		Set<TypeReference> retVal = Collections.emptySet();
		if(!ruleSpecificFilter.isEmpty()){
			APIRefWrapper wrapper = new APIRefWrapper(ruleSpecificFilter);
			retVal = getFromCache(wrapper);
			
			if(retVal == null){
				retVal = new HashSet<TypeReference>(2);
				Pattern pattern = makeRegex(ruleSpecificFilter);
				// Scans every class in the hierarchy, so classHierarchy must be set before a
				// non-empty filter is used or this throws NullPointerException.
				Iterator<IClass> iterator = classHierarchy.iterator();
				while(iterator.hasNext()){
					IClass klass = iterator.next();
					TypeReference typeRef = klass.getReference();
					String name = typeRef.getName().toString();
					// Type names have the form "Ljava/lang/String", so patterns are matched
					// against "java/lang/String" with slashes, not dots.
					name = name.substring(1); //remove initial 'L'
					Matcher m = pattern.matcher(name);
					// matches() requires the whole name to match, so a pattern like "java/io"
					// matches nothing; "java/io/.*" is needed.
					if(m.matches()){
						retVal.add(typeRef);
					}
				}
				
				updateCache(retVal, wrapper);
				
				return retVal;
			}
		}
		return retVal;
	}
	
	
	/**
	 * updates the cache and hence maintains size after each update
	 * @param retVal Set<TypeReference> value to be stored
	 * @param wrapper APIRefWrapper wrapped key
	 */
	private void updateCache(Set<TypeReference> retVal, APIRefWrapper wrapper){
		if(apiRefsCache == null)
			apiRefsCache = new LinkedHashMap<APIRefWrapper, Set<TypeReference>>(CACHESIZELIMIT);
				
		// The map is a LinkedHashMap in insertion order, so the first entry is the oldest; with a
		// limit of 3, adding a fourth filter drops the first one added.
		if(apiRefsCache.size() == CACHESIZELIMIT){
			Map.Entry<APIRefWrapper, Set<TypeReference>> entery = apiRefsCache.entrySet().iterator().next();
			apiRefsCache.remove(entery.getKey());
		}
		// A cache hit never reaches here, so order reflects first insertion, not last use.
		apiRefsCache.put(wrapper, retVal);
	}
	
	/**
	 * extracts values from the cache
	 * @param wrapper APIRefWrapper wrapped key
	 * @return Set<TypeReference> values 
	 */
	private Set<TypeReference> getFromCache(APIRefWrapper wrapper){
		Set<TypeReference> retVal = null;
		if(apiRefsCache != null)
			retVal  = apiRefsCache.get(wrapper);
		return retVal;
	}
	

	/**
	 * Constructs pattern from the domains
	 * @param domains domains from which regx is built
	 * @return compiled pattern object from these domains
	 */
	private Pattern makeRegex(Set<String> domains){
		StringBuffer sb = new StringBuffer();
		Iterator<String> iterator = domains.iterator();
		// The caller guarantees a non-empty set; an empty one would throw NoSuchElementException
		// here.
		sb.append(iterator.next());
		
		while(iterator.hasNext()){
			// Patterns are joined without grouping, so "a/.*" and "b/X" become "a/.*|b/X"; a
			// pattern that has its own top-level "|" still works because matches() anchors the
			// whole expression.
			sb.append("|"); //	|" = reg exp alternative operator
			sb.append(iterator.next());
		}
		return Pattern.compile(sb.toString());
	}
	
	
	/**
	 * create a Call graph builder. This creates 0-1-CFA callgraph builder
	 * @param cha the class hierarchy
	 * @param options the analysis options
	 */
	private CallGraphBuilder createCallGraphBuilder(ClassHierarchy cha, AnalysisOptions options){
		// The final argument 1 and the name's ZeroX part match the 0-1-CFA builder noted above.
		CallGraphBuilder builder = new RSARNoReflectionZeroXCFABuilder(cha, options, new AnalysisCache(new RSARIRFactory()), null, null, options.getReflectionSpec(), 1);
		return builder;
	}
	
	
	/**
	 * Make analysis options for Wala call graph builder
	 * @param scope the scope
	 * @param entrypoints the set of entry points into the graph
	 * @param cha the class hierarchy
	 * @param refs Type reference which must be included in the call graph
	 * @return The analysis options for wala call graph
	 */
	private AnalysisOptions makeAnalysisOptions(AnalysisScope scope,
								Set<DefaultEntrypoint> entrypoints, ClassHierarchy cha, Set<TypeReference> refs) {
		AnalysisOptions options = new AnalysisOptions(scope, entrypoints);

		// this call sets up the class targets to use RTA
		Util.addDefaultSelectors(options, cha);
		// this call sets up the method targets to use RTA, plus handling some
		// common library methods
		Util.addDefaultBypassLogic(options, scope, Util.class.getClassLoader(), cha);

		// Add class which must be included in the call graph construction
		// even if they are not actually used by application code (either 
		// because they are called by external code, or because we want to 
		// trigger some analysis of them) 
		Set<TypeReference> allAPIRefs = new HashSet<TypeReference>(apiReferences);
		if(refs != null)
			allAPIRefs.addAll(refs);

		Map<MethodReference,MethodSummary> emptyMap = Collections.emptyMap();
		Set<Atom> emptySet = Collections.emptySet();

		// Wraps the default method selector set by addDefaultBypassLogic, so this must come after
		// that call or the wrapped selector would be the wrong one.
		options.setSelector(new RSAZBypassMethodTargetSelector(allAPIRefs,
									options.getMethodTargetSelector(), emptyMap, emptySet, cha));
		
		// The class selector likewise wraps the one set by addDefaultSelectors; synthetic types
		// are placed in the loader named "Synthetic".
		options.setSelector(new BypassClassTargetSelector(options.getClassTargetSelector(),
									allAPIRefs, cha, cha.getLoader(scope.getLoader(Atom.findOrCreateUnicodeAtom("Synthetic")))));
		
		return options;
	}
	
	
	/**
	 * Make analysis options for Wala call graph builder
	 * @param scope the scope
	 * @param entrypoints the set of entry points into the graph
	 * @param cha the class hierarchy
	 * @param ruleSpecificFilter Filter for CallGraph
	 * @return The analysis options for wala call graph
	 */
	private AnalysisOptions makeAnalysisOptions(AnalysisScope scope,
			Set<DefaultEntrypoint> entrypoints, Set<DeepAnalysisDataFilter> ruleSpecificFilter, ClassHierarchy cha) {
		AnalysisOptions options = new AnalysisOptions(scope, entrypoints);
		
		// this call sets up the class targets to use RTA
		Util.addDefaultSelectors(options, cha);
		// this call sets up the method targets to use RTA, plus handling some
		// common library methods
		Util.addDefaultBypassLogic(options, scope, Util.class.getClassLoader(), cha);
		
		// Add class which must be included in the call graph construction
		// even if they are not actually used by application code (either 
		// because they are called by external code, or because we want to 
		// trigger some analysis of them) 
		Set<TypeReference> allAPIRefs = new HashSet<TypeReference>(apiReferences);
		
		Map<MethodReference,MethodSummary> emptyMap = Collections.emptyMap();
		Set<Atom> emptySet = Collections.emptySet();
		
		options.setSelector(new FilteredRSAZBypassMethodTargetSelector(allAPIRefs, ruleSpecificFilter,
				options.getMethodTargetSelector(), emptyMap, emptySet, cha));
		
		options.setSelector(new BypassClassTargetSelector(options.getClassTargetSelector(),
				allAPIRefs, cha, cha.getLoader(scope.getLoader(Atom.findOrCreateUnicodeAtom("Synthetic")))));
		
		return options;
	}

	/**
	 * A setter function for PointerAnalysis object
	 * @param pointerAnalysisValue A PointerAnalysis object
	 */
	public void setPointerAnalysis(PointerAnalysis pointerAnalysisValue) {
		pointerAnalysis = pointerAnalysisValue;
	}
	
	
	/**
	 * A getter function for PointerAnalysis object
	 * @return PointerAnalysis object
	 */
	public PointerAnalysis getPointerAnalysis(){
		return pointerAnalysis;
	}
	
	/**
	 * Releases object held by this class
	 */
	public void dispose() {
		// After dispose, entryPointsMap is null, so addEntryPoint and getEntryPoints throw
		// NullPointerException until the object is rebuilt.
		pointerAnalysis = null;
		classHierarchy = null;
		apiReferences = null;
		entryPointsMap = null;
		apiRefsCache = null;
	}
	
	/**
	 * Sets the class hierarchy for this class
	 * @param cha ClassHierarchy object
	 */
	public void setClassHierarchy(ClassHierarchy cha){
		classHierarchy = cha;
	}
	
	/**
	 * Gets the class hierarchy set for this class 
	 * @return ClassHierarchy object
	 */
	public ClassHierarchy getClassHierarchy(){
		return classHierarchy;
	}
	
	/**
	 * Extracts AnalysisScope for this class's ClassHierarchy object
	 * @return AnalysisScope object
	 */
	public AnalysisScope getAnalysisScope(){
		// Returns null when no hierarchy is set; getCallGraph then passes that null scope on to
		// the options.
		if(classHierarchy != null)
			return classHierarchy.getScope();
		return null;
	}


	/**
	 * Sets the API references for this class
	 * @param apiRefs to be set
	 */
	public void setApiReferences(Set<TypeReference> apiRefs) {
		apiReferences = apiRefs;
	}
	
	
	/**
	 * Gets the API references for this class
	 * @return Set of TypeReference object
	 */
	public Set<TypeReference> getApiReferences() {
		return apiReferences;
	}
	

	/**
	 * Adds entry point corresponding to a particular rule id
	 * @param ruleID Rule ID 
	 * @param entryPoint entry point
	 */
	public void addEntryPoint(String ruleID, DefaultEntrypoint entryPoint) {
		Set<DefaultEntrypoint> entryPoints = entryPointsMap.get(ruleID);
		if(entryPoints == null){
			// The set is created on first use for each rule, and duplicates are dropped by
			// DefaultEntrypoint equality.
			entryPoints = new HashSet<DefaultEntrypoint>(1);
			entryPointsMap.put(ruleID, entryPoints);
		}
		entryPoints.add(entryPoint);
	}
	

	/**
	 * Returns all entry points for a rule
	 * @param ruleID rule id to match the entry points
	 * @return set corresponding to rule id
	 */
	public Set<DefaultEntrypoint> getEntryPoints(String ruleID) {
		// A new set is always returned, so callers may change it without touching the stored entry
		// points.
		Set<DefaultEntrypoint> returnValue = new HashSet<DefaultEntrypoint>(1);
		
		Set<DefaultEntrypoint> ruleEntryPoints = entryPointsMap.get(ruleID);
		if(ruleEntryPoints  != null)
			returnValue.addAll(ruleEntryPoints);
		
		Set<DefaultEntrypoint> all = entryPointsMap.get(ALL);
		if(all != null)
			returnValue.addAll(all);
		
		return returnValue;
	}
	
	
	/**
	 * Returns all entry points
	 * @return set
	 */
	public Set<DefaultEntrypoint> getEntryPoints() {
		// Union of every rule's entry points including ALL; an entry point held by several rules
		// appears once.
		Collection<Set<DefaultEntrypoint>> values = entryPointsMap.values();
		Set<DefaultEntrypoint> retVal = new HashSet<DefaultEntrypoint>(1);
		for (Set<DefaultEntrypoint> set : values) {
			retVal.addAll(set);
		}
		return retVal;
	}
}
