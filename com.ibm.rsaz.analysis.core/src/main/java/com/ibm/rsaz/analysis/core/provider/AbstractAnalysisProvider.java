package com.ibm.rsaz.analysis.core.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractAPIProviderConverter;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractSAProviderConverter;

/**
 * A provider: the top of one kind of analysis. It owns categories and keeps properties per
 * analysis run for its categories and rules.
 */
public abstract class AbstractAnalysisProvider extends AbstractAnalysisElement {

	/** Converts results of the static analysis results model into this provider's results, or null. */
	protected AbstractAPIProviderConverter apiConverter;

	/** Converts this provider's results into the static analysis results model, or null. */
	protected AbstractSAProviderConverter saConverter;

	/**
	 * Properties are kept per history id, then per key. An inner map is made on the first set for
	 * its history and stays even when emptied.
	 */
	private final Map<String, Map<String, Object>> properties = new HashMap<String, Map<String, Object>>();

	/**
	 * Runs the provider's selected categories on the resources of the run.
	 */
	public abstract void analyze(IProgressMonitor monitor, AnalysisHistory history);

	public int getElementType() {
		return TYPE_PROVIDER;
	}

	/**
	 * @return a score of the run's results; higher is better
	 */
	public long getAnalysisScore(AnalysisHistory history) {
		return 0;
	}

	public int getProviderQualityType() {
		return 0;
	}

	/**
	 * @return the factory that makes a project of a directory for this provider, or null
	 */
	public AbstractProjectFactory getProjectFactory() {
		return null;
	}

	/**
	 * All three property methods lock the provider, so the check-then-create of the inner map can
	 * never make two maps for one history.
	 */
	public synchronized void setProperty(String historyId, String key, Object value) {
		Map<String, Object> map = properties.get(historyId);
		if (map == null) {
			map = new HashMap<String, Object>();
			properties.put(historyId, map);
		}
		map.put(key, value);
	}

	public synchronized Object getProperty(String historyId, String key) {
		Map<String, Object> map = properties.get(historyId);
		// Null for an unknown history and for an unset key; a key set to null reads the same way.
		return map == null ? null : map.get(key);
	}

	public synchronized void removeProperty(String historyId, String key) {
		Map<String, Object> map = properties.get(historyId);
		if (map != null) {
			map.remove(key);
		}
	}

	/**
	 * @return the provider's categories that are selected in the history
	 */
	public Collection<DefaultAnalysisCategory> getSelectedCategories(AnalysisHistory history) {
		Collection<DefaultAnalysisCategory> categories = new ArrayList<DefaultAnalysisCategory>();
		// A provider with no owned elements gives an empty collection, not null.
		if (getOwnedElements() != null) {
			for (AbstractAnalysisElement element : getOwnedElements()) {
				if (element instanceof DefaultAnalysisCategory && history.containsAnalysisElement(element)) {
					categories.add((DefaultAnalysisCategory) element);
				}
			}
		}
		return categories;
	}

	/**
	 * Called by the provider at the end of a run.
	 */
	protected void tearDown() {
		// nothing is kept by default
	}
}
