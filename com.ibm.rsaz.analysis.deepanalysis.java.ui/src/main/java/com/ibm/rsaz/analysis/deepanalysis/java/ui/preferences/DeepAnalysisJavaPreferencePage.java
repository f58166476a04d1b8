/*
 * Shows the set of package names excluded from deep analysis in a single-selection list beside Add
 * and Remove buttons, and writes that set to a file when the user presses OK. The page is the
 * selection listener for the list and both buttons: selecting an entry enables Remove, Remove
 * deletes the selected entry, and Add opens a wizard whose single page collects a non-empty name
 * that is added on Finish. Every edit goes to the excludedSet field, which the list's content
 * provider reads on each refresh, so each change is followed by a refresh of the viewer. Restore
 * Defaults swaps in the default set, and nothing reaches disk until performOk.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.ui.preferences;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.deepanalysis.DeepAnalysisUtil;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.model.ProviderModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page that edits the list of packages excluded from deep analysis.
 */
public class DeepAnalysisJavaPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage, SelectionListener {
	
	private Button addButton;
	private Button removeButton;
	
	private ProviderModel model;
	private ListViewer listViewer;
	/**
	 * Add and Remove change this set in place, while performDefaults replaces the reference, so
	 * code must read the field each time rather than keep an earlier copy.
	 */
	private Set<String> excludedSet = DeepAnalysisUtil.getExcludedSet();
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {

		setPreferenceStore(AnalysisUIPlugin.getDefault().getPreferenceStore());
		setDescription(UIMessages.preference_deepanalysis_package_description);
				
		model = new ProviderModel(AnalysisProviderManager.getInstance());
	}
	
	@Override
	protected Control createContents(Composite parent) {
			
		Composite comp = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		comp.setLayout(layout);
		
		addListComposite(comp);
		addButtonComposite(comp);
		
		
		Dialog.applyDialogFont(comp);
		
		return comp;
	}
	
	/**
	 * Add the list of excluded packages in a list viewer to the parent
	 * @param comp
	 */
	private void addListComposite(Composite comp) {
		
		Composite listComposite = new Composite(comp, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		listComposite.setLayout(layout);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		listComposite.setLayoutData(data);
		
		Label label = new Label(listComposite, SWT.NONE);
		label.setText(TextProcessor.process(UIMessages.preference_current_excluded_packages));
		
		model = new ProviderModel(AnalysisProviderManager.getInstance());
		listViewer = new ListViewer(listComposite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL  | SWT.H_SCROLL);
		
		listViewer.setContentProvider(new CustomDomainContentProvider());
		listViewer.setLabelProvider(new LabelProvider());
		// The model is only the viewer's input; getElements ignores it and always returns the
		// contents of excludedSet.
		listViewer.setInput(model);
		
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 275;
		data.heightHint = 45;
		listViewer.getList().setLayoutData(data);
		

		// Selecting an entry reaches widgetSelected, which is what enables the Remove button.
		listViewer.getList().addSelectionListener(this);
	}
	
	/**
	 * Add the add/remove buttons to the parent
	 * @param comp
	 */
	private void addButtonComposite(Composite comp) {
		Composite buttonComposite = new Composite(comp, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		buttonComposite.setLayout(layout);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonComposite.setLayoutData(data);
		
		// An empty label fills the first row so the buttons sit level with the list rather than
		// with the list's title label, since both composites are single-column grids.
		new Label(buttonComposite, SWT.NONE);
		
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.setText(UIMessages.preference_custom_button_add_package);
		addButton.addSelectionListener(this);
		
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.setText(UIMessages.preference_custom_button_remove_package);
		removeButton.addSelectionListener(this);
		// Remove starts disabled because handleRemoveDomain acts on the current selection, and
		// nothing is selected yet.
		removeButton.setEnabled(false);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		// Sources are compared with equals to tell the two buttons apart; any other source that is
		// an SWT List enables Remove, and after a removal the selection is gone, so Remove is
		// disabled again.
		if (e.getSource().equals(addButton))
			handleAddDomain();
		else if (e.getSource().equals(removeButton)) {
			handleRemoveDomain();
			removeButton.setEnabled(false);
		}
		else
		if (e.getSource() instanceof List)
			removeButton.setEnabled(true);
	}
	
	/**
	 * Add a new domain to the list of domains
	 */
	private void handleAddDomain() {
		
		Shell shell = getShell();
		AddDomainWizard wizard = new AddDomainWizard();
		// The current selection is passed to satisfy INewWizard, but the wizard's init does not
		// use it.
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) listViewer.getSelection());
		WizardDialog dlg = new WizardDialog(shell, wizard);
		dlg.setPageSize(250, 250);
		dlg.open();
		// The refresh comes after the dialog closes, so it shows a name added by performFinish;
		// after Cancel the set is unchanged and the refresh changes nothing.
		listViewer.refresh(true);
	}
	
	/**
	 * Remove the current domain from the list of domains
	 */
	private void handleRemoveDomain() {
		
		IStructuredSelection selection = (IStructuredSelection) listViewer.getSelection(); 
		// Entries are the set's own strings, so removal by value deletes exactly the selected
		// entry.
		excludedSet.remove(selection.getFirstElement());
		listViewer.refresh(true);
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	@Override
	protected void performDefaults() {
		// The field is reassigned rather than cleared and refilled; because the content provider
		// reads the field, the refresh shows the defaults, which are written only if OK is
		// pressed.
		excludedSet = DeepAnalysisUtil.getDefaultExcludedSet();
		listViewer.refresh();
	}
	
	@Override
	public boolean performOk() {
		
		File f = new File(DeepAnalysisUtil.EXCLUDED_FOLDERNAME);
		// The folder is created first so that opening the output stream does not fail on a missing
		// directory; the result of mkdirs is not checked.
		f.mkdirs();
		
		File file = new File(DeepAnalysisUtil.EXCLUDED_FILENAME);
		
		OutputStreamWriter osw = null;
		try {
			// The file is overwritten, and since no charset is given the writer uses the platform
			// default encoding.
			osw = new OutputStreamWriter(new FileOutputStream(file));
			StringBuffer sb = new StringBuffer();
			// Each entry is followed by the separator, so {"a.b", "c"} becomes "a.b", separator,
			// "c", separator, in the set's iteration order; an empty set produces an empty file.
			for (String fileName : excludedSet) {
				sb.append(fileName).append(AnalysisConstants.LINE_SEPARATOR);
			}
			osw.write(sb.toString());
			// The finally block still runs before this value is returned, and a failure in close
			// is only logged, so the page still reports success.
			return true;
		} catch (IOException e) {
			Log.severe("", e); //$NON-NLS-1$
			// Returning false tells the preference dialog that OK failed, so it stays open.
			return false;
		}
		finally {
			
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Content provider for the domain list viewer.
	 */
	class CustomDomainContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			
			// The guard avoids refreshing a viewer that is not yet recorded or whose control has
			// already been disposed.
			if (listViewer != null && 
				!listViewer.getControl().isDisposed()) { 		
				listViewer.refresh();
			}
		}
		
		@Override
		public Object[] getElements(Object inputElement) {
			// A fresh array is built on every refresh, so the list always shows the current set in
			// its iteration order.
			return excludedSet.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The viewer is recorded when setInput is called, which lets propertyChange refresh
			// it.
			listViewer = (ListViewer) v;
		}
	}
	
	/**
	 * Wizard to enter the domain name to exclude
	 */
	class AddDomainWizard extends Wizard implements INewWizard {
		
		/**
		 * Assigned in addPages, which the wizard dialog calls before the user can press Finish;
		 * performFinish relies on it.
		 */
		private EnterDomainPage page;
		
		public AddDomainWizard() {}

		@Override
		public boolean performFinish() {
			
			String text = page.getFileText();
			
			/* Should never be null, but just in case */
			if (text != null) {
				// The name is added exactly as typed, with no trimming; adding a name that is
				// already present leaves the set unchanged.
				excludedSet.add(text);
			}
			return true;
		}
		
		@Override
		public void init(IWorkbench workbench,
						 IStructuredSelection inputselection) {
			setWindowTitle(UIMessages.preference_add_excluded_package);
			setNeedsProgressMonitor(true);
		}
		
		@Override
		public void addPages() {
			
			// getContainer returns the hosting wizard dialog, which the page needs so it can
			// refresh the Finish button as the user types.
			page = new EnterDomainPage(UIMessages.preference_add_excluded_package, this.getContainer());
		    page.setTitle(UIMessages.preference_add_excluded_package);
		    page.setDescription(UIMessages.preference_add_excluded_package_description);
			addPage(page);
		}
	}
	
	/**
	 * Wizard page to type the domain to exclude
	 */
	class EnterDomainPage extends WizardPage implements ModifyListener {

		private IWizardContainer wizardContainer;
		private Composite comp;
		private Text domainText;
		
		protected EnterDomainPage(String pageName, IWizardContainer wizardContainer) {
			
			super(pageName);
			this.wizardContainer = wizardContainer;
		}
		
		@Override
		public void createControl(Composite parent) {
	
			comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(1, false));
			setControl(comp);
			
			Label label = new Label(comp, SWT.NONE);
			label.setText(TextProcessor.process(UIMessages.preference_add_excluded_package_example));
			
			domainText = new Text(comp, SWT.BORDER);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			domainText.setLayoutData(data);
			domainText.addModifyListener(this);
			
			// Finish stays disabled until some text has been entered.
			setPageComplete(false);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		@Override
		public void modifyText(ModifyEvent e) {
			
			// Any non-empty text completes the page, including text that is only spaces.
			if (domainText.getText().length() > 0)
				setPageComplete(true);
			else
				setPageComplete(false);
			
			// The container reads isPageComplete again here, which enables or disables Finish to
			// match the text.
			wizardContainer.updateButtons();
		}
		
		/**
		 * Gets the domain name text
		 * @return String the domain name text
		 */
		public String getFileText() {
			
			return domainText.getText();
		}
	}
}
