/*
 * Keeps each analysis history created in this session by id, in creation order, behind one shared
 * instance whose methods all synchronize on it.
 */
package com.ibm.rsaz.analysis.core.history;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the analysis histories and keeps them by id.
 */
public class AnalysisHistoryFactory {

	private static final AnalysisHistoryFactory INSTANCE = new AnalysisHistoryFactory();

	private final Map<String, AnalysisHistory> histories = new LinkedHashMap<String, AnalysisHistory>();
	private int counter;

	public static AnalysisHistoryFactory instance() {
		return INSTANCE;
	}

	public synchronized AnalysisHistory createAnalysisHistory(String name) {
		// The counter keeps ids distinct even within one millisecond; the third history created,
		// named Run, gets Run_<millis>_3.
		String id = new StringBuilder(name).append('_').append(System.currentTimeMillis()).append('_')
				.append(++counter).toString();
		AnalysisHistory history = new AnalysisHistory(id, name);
		histories.put(id, history);
		return history;
	}

	public synchronized AnalysisHistory getHistory(String historyId) {
		return histories.get(historyId);
	}

	public synchronized Collection<AnalysisHistory> getHistories() {
		return histories.values();
	}

	/**
	 * Replaces the stored history with the given one, after its results have changed.
	 */
	public synchronized void updateHistory(AnalysisHistory history) {
		// An id already present keeps its place in the iteration order.
		histories.put(history.getHistoryId(), history);
	}
}
