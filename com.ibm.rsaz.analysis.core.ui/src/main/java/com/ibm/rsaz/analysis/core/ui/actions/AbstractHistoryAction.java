package com.ibm.rsaz.analysis.core.ui.actions;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Action on the analysis history selected in a viewer. The viewer reports its selection through
 * selectionChanged; the action is then enabled or not by enableForAnalysisHistory.
 */
public abstract class AbstractHistoryAction extends Action implements ISelectionChangedListener {

	/**
	 * Starts empty so that getSelection does not return null before the first selection event.
	 */
	private ISelection selection = StructuredSelection.EMPTY;

	/**
	 * Enables the action when one analysis history is selected.
	 * @param enable true when the selection is an analysis history
	 */
	public abstract void enableForAnalysisHistory(boolean enable);

	public ISelection getSelection() {
		return selection;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		selection = event.getSelection();
		// Only the first element is tested, so a multi-selection whose first element is an
		// analysis history still enables the action.
		enableForAnalysisHistory(selection instanceof IStructuredSelection
				&& ((IStructuredSelection) selection).getFirstElement() instanceof AnalysisHistory);
	}
}
