/*
 * Runs a category's owned elements that are selected in the history, in the order they are owned.
 * A sub-category is run recursively, and a rule is run with its elapsed time recorded in its
 * history element. Elements of any other kind are skipped but still count toward the progress
 * total. A failure in one element is logged and the loop continues; a cancel is rethrown to the
 * caller.
 */
package com.ibm.rsaz.analysis.core.category;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * A category: groups rules and categories. Analyzing it runs its elements selected in the history.
 */
public class DefaultAnalysisCategory extends AbstractAnalysisElement {

	/**
	 * Work units per element: 3 selected elements give a task of 30, and each runs under a
	 * sub-monitor worth 10.
	 */
	private static final int PROGRESS_SCALE = 10;

	public int getElementType() {
		return TYPE_CATEGORY;
	}

	public void analyze(AnalysisHistory history) {
		analyze(history, new NullProgressMonitor());
	}

	/**
	 * Runs the selected sub-categories and rules. A failing element is logged and the others still
	 * run; a cancel stops the category.
	 */
	public void analyze(AnalysisHistory history, IProgressMonitor monitor) {
		List<AbstractAnalysisElement> elements = getOwnedElementsInHistory(history);
		// An empty selection gives a task of 0 work; the loop is skipped and done still runs.
		monitor.beginTask(getLabel(), elements.size() * PROGRESS_SCALE);
		try {
			for (AbstractAnalysisElement element : elements) {
				// Checked before each element, so a cancel made while an element runs takes effect
				// at the next one unless that element throws it itself.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				if (element instanceof DefaultAnalysisCategory) {
					try {
						((DefaultAnalysisCategory) element).analyze(history,
								new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
					} catch (OperationCanceledException e) {
						// Caught before the generic Exception so a cancel reaches the caller
						// instead of being logged as a failure.
						throw e;
					} catch (Exception e) {
						Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, element.getLabel()), e);
					}
				} else if (element instanceof AbstractAnalysisRule) {
					try {
						AnalysisHistoryElement historyElement = history.getHistoryElement(element);
						historyElement.startElapsedTimer();
						((AbstractAnalysisRule) element).analyze(history,
								new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
						// Reached only when the rule returns normally.
						historyElement.stopElapsedTime();
					} catch (OperationCanceledException e) {
						throw e;
					} catch (Exception e) {
						Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeRule_failure, element.getLabel()), e);
					}
				}
			}
		} finally {
			// Called in finally so the task ends on cancel or failure as well.
			monitor.done();
		}
	}

	/**
	 * @return the owned elements that are selected in the history
	 */
	protected List<AbstractAnalysisElement> getOwnedElementsInHistory(AnalysisHistory history) {
		List<AbstractAnalysisElement> elements = new ArrayList<AbstractAnalysisElement>();
		// A category with no owned elements yields an empty list.
		if (getOwnedElements() != null) {
			for (AbstractAnalysisElement element : getOwnedElements()) {
				if (history.containsAnalysisElement(element)) {
					elements.add(element);
				}
			}
		}
		return elements;
	}
}
