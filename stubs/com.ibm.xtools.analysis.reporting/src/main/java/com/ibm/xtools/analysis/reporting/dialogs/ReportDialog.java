/*
 * Stand-in for the report dialog of com.ibm.xtools.analysis.reporting, which is not to be had: only the
 * members its callers use (the constructor and open). It lists the reports registered for the history's
 * providers and the top-level ones; generating a report is left to the command line (-reportdirectory).
 */
package com.ibm.xtools.analysis.reporting.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.xtools.analysis.reporting.AnalysisReport;
import com.ibm.xtools.analysis.reporting.ReportRegistry;

/**
 * Shows the reports available for one analysis history.
 */
public class ReportDialog extends Dialog {

	private final AnalysisHistory history;

	public ReportDialog(Shell parentShell, AnalysisHistory history) {
		super(parentShell);
		this.history = history;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(history.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		List<AnalysisReport> reports = new ArrayList<AnalysisReport>(ReportRegistry.getDefault().getReports(null));
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			if (element instanceof AbstractAnalysisProvider)
				reports.addAll(ReportRegistry.getDefault().getReports((AbstractAnalysisProvider) element));
		}
		for (AnalysisReport report : reports) {
			list.add(report.getLabel());
		}
		if (reports.isEmpty())
			new Label(area, SWT.NONE).setText("-"); //$NON-NLS-1$
		return area;
	}
}
