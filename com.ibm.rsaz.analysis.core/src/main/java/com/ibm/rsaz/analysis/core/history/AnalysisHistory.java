/*
 * Holds the outcome of one analysis run: the tree of selected elements keyed by analysis element
 * in selection order, the results each rule reported, a property map shared by the providers, and
 * the union of the resources they analyzed. Each AnalysisHistoryElement registers itself here
 * through addHistoryElement when it is constructed. This builds the selection before a run, and
 * results are added while it runs. countHistoryResults walks one history element's subtree and
 * sums the visible results, the invisible results and the execution times of the rules in it.
 */
package com.ibm.rsaz.analysis.core.history;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * One analysis run: the selected elements, their results and the analyzed resources.
 */
public class AnalysisHistory {

	private final String historyId;
	private final String name;
	/**
	 * Set once, when the history is constructed, in milliseconds since the epoch.
	 */
	private final long creationTime = System.currentTimeMillis();
	/**
	 * Insertion order is kept, so getSelectAnalysisElements and the exporter visit elements in the
	 * order they were selected; registering the same element again replaces its node but keeps its
	 * place.
	 */
	private final Map<AbstractAnalysisElement, AnalysisHistoryElement> historyElements = new LinkedHashMap<AbstractAnalysisElement, AnalysisHistoryElement>();
	/**
	 * Rules appear in the order of their first result; getResults() concatenates the lists in this
	 * order.
	 */
	private final Map<AbstractAnalysisRule, List<AbstractAnalysisResult>> results = new LinkedHashMap<AbstractAnalysisRule, List<AbstractAnalysisResult>>();
	private final Map<String, Object> providerPropertyHash = new HashMap<String, Object>();
	private List<IResource> analyzedResources = new ArrayList<IResource>();

	/**
	 * Package-private, so histories are made through AnalysisHistoryFactory, which builds the id.
	 */
	AnalysisHistory(String historyId, String name) {
		this.historyId = historyId;
		this.name = name;
	}

	public String getHistoryId() {
		return historyId;
	}

	public String getName() {
		return name;
	}

	public long getCreationTime() {
		return creationTime;
	}

	void addHistoryElement(AbstractAnalysisElement element, AnalysisHistoryElement historyElement) {
		historyElements.put(element, historyElement);
	}

	/**
	 * @return the elements selected for this run
	 */
	public Collection<AbstractAnalysisElement> getSelectAnalysisElements() {
		return historyElements.keySet();
	}

	public boolean containsAnalysisElement(AbstractAnalysisElement element) {
		return historyElements.containsKey(element);
	}

	public AnalysisHistoryElement getHistoryElement(AbstractAnalysisElement element) {
		return historyElements.get(element);
	}

	public AbstractAnalysisElement getAnalysisElement(AnalysisHistoryElement historyElement) {
		return historyElement == null ? null : historyElement.getElement();
	}

	public Map<String, Object> getProviderPropertyHash() {
		return providerPropertyHash;
	}

	public List<IResource> getAnalyzedResources() {
		return analyzedResources;
	}

	/**
	 * Adds the resources a provider analyzed to those of the other providers of the run.
	 */
	public void setAnalyzedResources(List<IResource> resources) {
		// Merges rather than replaces, keeping first-seen order: with [a, b] stored, passing [b,
		// c] leaves [a, b, c]; the list passed in must not be null.
		for (IResource resource : resources) {
			if (!analyzedResources.contains(resource)) {
				analyzedResources.add(resource);
			}
		}
	}

	public synchronized void addResult(AbstractAnalysisRule rule, AbstractAnalysisResult result) {
		List<AbstractAnalysisResult> list = results.get(rule);
		// The list for a rule is created on its first result, so rules without results have no
		// entry.
		if (list == null) {
			list = new ArrayList<AbstractAnalysisResult>();
			results.put(rule, list);
		}
		list.add(result);
	}

	public synchronized void removeResult(AbstractAnalysisRule rule, AbstractAnalysisResult result) {
		List<AbstractAnalysisResult> list = results.get(rule);
		if (list != null) {
			list.remove(result);
		}
	}

	/**
	 * @return the results of the rule in this run, never null
	 */
	public synchronized Collection<AbstractAnalysisResult> getResults(AbstractAnalysisRule rule) {
		List<AbstractAnalysisResult> list = results.get(rule);
		// A rule with no entry gets an empty immutable list rather than null; otherwise the stored
		// list itself is returned.
		return list == null ? Collections.<AbstractAnalysisResult> emptyList() : list;
	}

	/**
	 * @return all results of this run
	 */
	public synchronized Collection<AbstractAnalysisResult> getResults() {
		// With rule A holding [r1, r2] and rule B holding [r3], the result is a new list [r1, r2,
		// r3].
		List<AbstractAnalysisResult> all = new ArrayList<AbstractAnalysisResult>();
		for (List<AbstractAnalysisResult> list : results.values()) {
			all.addAll(list);
		}
		return all;
	}

	/**
	 * Counts the results of the element and of all its owned members.
	 */
	public AnalysisHistoryResultTracker countHistoryResults(AnalysisHistoryElement historyElement) {
		AnalysisHistoryResultTracker tracker = new AnalysisHistoryResultTracker();
		count(historyElement, tracker);
		return tracker;
	}

	private void count(AnalysisHistoryElement historyElement, AnalysisHistoryResultTracker tracker) {
		// Only rule nodes add counts and time; provider and category nodes just pass the walk on
		// to their owned members.
		if (historyElement.getElement() instanceof AbstractAnalysisRule) {
			for (AbstractAnalysisResult result : getResults((AbstractAnalysisRule) historyElement.getElement())) {
				if (result.isVisible()) {
					tracker.resultCount++;
				} else {
					tracker.invisibleResultCount++;
				}
			}
			// Adds milliseconds; the tracker converts the sum to seconds when it is read.
			tracker.executionTime += historyElement.getExecutionTime();
		}
		for (AnalysisHistoryElement owned : historyElement.getOwnedMembers()) {
			count(owned, tracker);
		}
	}

	/**
	 * Counts of visible and of invisible (ignored) results and execution time of a history element's subtree.
	 */
	public static class AnalysisHistoryResultTracker {
		int resultCount;
		int invisibleResultCount;
		long executionTime;

		public int getResultCount() {
			return resultCount;
		}

		public int getInvisibleResultCount() {
			return invisibleResultCount;
		}

		/**
		 * @return the execution time in seconds
		 */
		public double getExecutionTime() {
			// For example, 1500 ms summed over the subtree reads as 1.5.
			return executionTime / 1000.0;
		}
	}
}
