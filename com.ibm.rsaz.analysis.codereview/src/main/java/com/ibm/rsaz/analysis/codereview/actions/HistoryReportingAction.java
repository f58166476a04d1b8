/*
 * Provides a history action that opens a report dialog for the selected analysis history entry.
 * Its label, tooltip and icon come from the localized Messages strings.
 */
package com.ibm.rsaz.analysis.codereview.actions;

import com.ibm.rsaz.analysis.codereview.Activator;
import com.ibm.rsaz.analysis.codereview.Messages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractHistoryAction;
import com.ibm.xtools.analysis.reporting.dialogs.ReportDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class HistoryReportingAction extends AbstractHistoryAction {

	public HistoryReportingAction() {
		super.setText(Messages.action_history_report);
		super.setToolTipText(Messages.action_history_report_tooltip);
		// The icon string is turned into an image descriptor by the Activator.
		super.setImageDescriptor(Activator.getImageDescriptor(Messages.action_history_report_icon));

	}

	public void enableForAnalysisHistory(boolean enable) {
		// Enables the action whatever value is passed in.
		setEnabled(true);
	}

	public void run(){
		// Only the first element of the selection is used.
		IStructuredSelection selection = (IStructuredSelection) getSelection();
		AnalysisHistory history = (AnalysisHistory) selection.getFirstElement();
		// An empty selection gives a null first element, and then no dialog opens.
		if(history != null){
			ReportDialog dlg = new ReportDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), history);
			dlg.open();
		}
	}
}
