package com.ibm.rsaz.analysis.core.history;

import java.util.ArrayList;
import java.util.Collection;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;

/**
 * Node of a history's element tree: an analysis element selected for one analysis run.
 * Creating one registers it with its history and its parent.
 */
public class AnalysisHistoryElement {

	private final AnalysisHistory history;
	private final AbstractAnalysisElement element;
	private final Collection<AnalysisHistoryElement> ownedMembers = new ArrayList<AnalysisHistoryElement>();
	private long startTime;
	private long executionTime;

	public AnalysisHistoryElement(AnalysisHistory history, AnalysisHistoryElement parent,
			AbstractAnalysisElement element) {
		this.history = history;
		this.element = element;
		if (parent != null) {
			// Registers itself with the parent and the history. A second element for the same
			// analysis element replaces the first in the history's map.
			parent.ownedMembers.add(this);
		}
		history.addHistoryElement(element, this);
	}

	public AnalysisHistory getHistory() {
		return history;
	}

	AbstractAnalysisElement getElement() {
		return element;
	}

	public Collection<AnalysisHistoryElement> getOwnedMembers() {
		return ownedMembers;
	}

	public void startElapsedTimer() {
		startTime = System.currentTimeMillis();
	}

	public void stopElapsedTime() {
		// Accumulates, so repeated start and stop pairs add up.
		executionTime += System.currentTimeMillis() - startTime;
	}

	/**
	 * @return the time spent in the element, in milliseconds
	 */
	public long getExecutionTime() {
		return executionTime;
	}
}
