/*
 * Preference page with no settings of its own: init does nothing, and the contents are an empty
 * composite with the dialog font applied, which other deep analysis pages can presumably sit
 * beneath.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DeepAnalysisPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	protected Control createContents(Composite parent) {
			
		Composite comp = new Composite(parent, SWT.NONE);

		Dialog.applyDialogFont(comp);
		
		return comp;
	}
}
