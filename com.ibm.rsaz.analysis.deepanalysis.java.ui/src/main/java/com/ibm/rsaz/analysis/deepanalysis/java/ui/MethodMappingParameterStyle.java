/*
 * Edits an analysis parameter whose value is a comma-separated list of method pairs, each pair
 * stored as two method signatures joined by a dash. createStyleViewer splits the current value
 * into the shared paramEntries set and builds a label, a one-column sorted table, and Add and
 * Remove buttons. Each table row is a TableItem whose data is the raw entry and whose text is a
 * readable label using an arrow. The Add button takes the user through a type dialog and a method
 * dialog twice, then adds the new pair to both the set and the table, while Remove drops the
 * selected rows from both. updateParameterValue writes the set back as the comma-joined value, and
 * isValid requires at least one pair.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.ui;

import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle;
import com.ibm.rsaz.analysis.core.ui.styleparameter.MethodContentProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.compatability.ColumnViewerToolTipSupportUtil;
import org.eclipse.ui.compatability.ElementTreeSelectionDialogUtil;
import org.eclipse.ui.compatability.MethodMappingParameterStyleUtil;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Parameter that allows the user to specify pairs of methods.
 *
 */
@SuppressWarnings("restriction")
public class MethodMappingParameterStyle extends AbstractAnalysisParameterStyle implements SelectionListener,
		FocusListener {

	/**
	 * Separator between the two readable method labels shown in a row; the stored entries use a
	 * dash instead.
	 */
	private static final String ARROW = "->";
	private TableViewer tableViewer;
	private Button addButton;
	private Button removeButton;
	private Composite innerComp;
	/**
	 * Raw entries of the form firstSignature-secondSignature. The parameter value, isValid and the
	 * removal step all read this set, so each table row needs a matching element here.
	 */
	private HashSet<String> paramEntries;

	/**
	 * Content provider for table viewer
	 * 
	 */
	private class TableViewerContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement == null) {
				HashSet array = (HashSet) inputElement;
				return array.toArray();
			} else {
				return new Object[0];
			}
		}

	}

	@Override
	public Control createStyleViewer(Composite parent) {

		// The set is rebuilt from the parameter value on every call, so any edits that
		// updateParameterValue has not yet written are dropped.
		this.paramEntries = new HashSet<String>(1);

		// The length check keeps an empty value from becoming one empty-string entry, because
		// splitting an empty string yields a single empty element. For example, "a-b,c-d" becomes
		// the two entries a-b and c-d.
		if (getParameter() != null && getParameter().getValue() != null && getParameter().getValue().length() > 0) {
			paramEntries.addAll(Arrays.asList(getParameter().getValue().split(",")));
		}

		// The widgets are built only on the first call; later calls return the existing composite
		// unchanged.
		if (innerComp == null) {

			// Entire composite, two columns on grid
			innerComp = new Composite(parent, SWT.NONE);
			innerComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			innerComp.setLayout(new GridLayout(2, false));

			// Create label
			Label descriptionLabel = new Label(innerComp, SWT.NONE);
			descriptionLabel.setText(TextProcessor.process(getParameter().getLabel()));
			descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// Create default label for 2nd row
			new Label(innerComp, SWT.NONE);

			// Create table viewer
			tableViewer = new TableViewer(innerComp);
			// Focus on the table triggers focusGained, which notifies listeners with 1.
			tableViewer.getControl().addFocusListener(this);
			tableViewer.setContentProvider(new TableViewerContentProvider());

			// Set label provider
			MethodMappingParameterStyleUtil.setLabelProvider(tableViewer);

			// Sort entries
			tableViewer.setComparator(new ViewerComparator());

			// Enable tool tip
			ColumnViewerToolTipSupportUtil.enableToolTip(tableViewer);
			tableViewer.setInput(paramEntries);
			new TableColumn(tableViewer.getTable(), SWT.NONE);
			// A single column with weight 5, minimum width 20 and resizing enabled, so that one
			// column fills the table width.
			TableLayout layout = new TableLayout();
			layout.addColumnData(new ColumnWeightData(5, 20, true));
			tableViewer.getTable().setLayout(layout);
			tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite buttonComp = new Composite(innerComp, SWT.NONE);
			buttonComp.setLayoutData(new GridData());
			buttonComp.setLayout(new GridLayout(1, false));

			addButton = new Button(buttonComp, SWT.PUSH);
			addButton.setText(Messages.MethodMappingParameterStyle_add_button_label);
			addButton.addSelectionListener(this);
			addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			removeButton = new Button(buttonComp, SWT.PUSH);
			removeButton.setText(Messages.MethodMappingParameterStyle_remove_button_label);
			removeButton.addSelectionListener(this);
			removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		}
		return innerComp;
	}

	@Override
	public Control getEditControl() {
		return this.innerComp;
	}

	@Override
	public boolean isValid() {
		// Valid only once at least one pair exists; an empty set leaves the parameter invalid.
		if (paramEntries.size() > 0)
			return true;
		else
			return false;
	}

	@Override
	public void updateEditField() {
		// Adds one row per stored entry, showing its arrow label and keeping the raw entry as item
		// data so that removal can find it in the set.
		for (String entry : paramEntries.toArray(new String[paramEntries.size()])) {
			TableItem item = new TableItem(tableViewer.getTable(), SWT.NONE);
			item.setText(convertParameterEntryToShortLabels(entry));
			item.setData(entry);
		}
	}

	@Override
	public void updateParameterValue() {
		StringBuilder sb = new StringBuilder();
		// Entries are joined with commas, the separator that createStyleViewer splits on. HashSet
		// iteration order is unspecified, so entries a-b and c-d can be written as a-b,c-d or as
		// c-d,a-b.
		for (Iterator<String> it = paramEntries.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(",");
		}
		getParameter().setValue(sb.toString());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Handles the add and remove buttons
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Four modal dialogs run in turn: first type, a method of that type, second type, and a
		// method of that type. Cancelling any of them returns from the method before fireListeners
		// is reached.
		if (e.getSource().equals(addButton)) {
			try {
				// 256: type search flags for the type dialog
				SelectionDialog typeDialog = JavaUI.createTypeDialog(innerComp.getShell(), null,
						SearchEngine.createWorkspaceScope(), IJavaElementSearchConstants.CONSIDER_ALL_TYPES,
						false);
				typeDialog.setTitle(UIMessages.type_dialog_title);
				typeDialog.setMessage(Messages.MethodMappingParameterStyle_first_type_message);
				if (typeDialog.open() != Window.OK)
					return;

				// If the type dialog returns no result, firstType stays null and becomes the
				// method dialog's input.
				IType firstType = null;
				Object[] types = typeDialog.getResult();
				if (types != null && types.length > 0) {
					firstType = (IType) typeDialog.getResult()[0];
				}

				// MethodContentProvider supplies the tree content for the chosen type, and single
				// selection keeps exactly one method for each side of the pair.
				ElementTreeSelectionDialog firstMethodDialog = new ElementTreeSelectionDialog(innerComp.getShell(),
						new JavaElementLabelProvider(), new MethodContentProvider());
				firstMethodDialog.setTitle(UIMessages.method_dialog_title);
				firstMethodDialog.setMessage(Messages.MethodMappingParameterStyle_first_method_message);
				ElementTreeSelectionDialogUtil.setCompartator(firstMethodDialog);
				firstMethodDialog.setAllowMultiple(false);
				firstMethodDialog.setInput(firstType);
				if (firstMethodDialog.open() != Window.OK)
					return;
				Object[] objs = firstMethodDialog.getResult();
				String firstMethodSignature = null;

				IMethod firstMethod = null;
				if(objs != null && objs.length > 0){
					firstMethod = (IMethod) objs[0];
					// Uses the same signature form that MethodSignatureAnaylsisParameterStyle
					// stores for single-method parameters.
					firstMethodSignature = EntryPointsUtility.getWalaMethodSignature(firstMethod);
				}

				/*
				 * Get second method
				 */

				typeDialog.setMessage(Messages.MethodMappingParameterStyle_second_type_message);
				// The same type dialog is reopened with the second-type message instead of
				// creating a new one.
				if (typeDialog.open() != Window.OK)
					return;

				IType secondType = null;
				types = typeDialog.getResult();
				if (types != null && types.length > 0) {
					secondType = (IType) typeDialog.getResult()[0];
				}

				ElementTreeSelectionDialog secondMethodDialog = new ElementTreeSelectionDialog(
						innerComp.getShell(), new JavaElementLabelProvider(), new MethodContentProvider());
				secondMethodDialog.setTitle(UIMessages.method_dialog_title);
				secondMethodDialog.setMessage(Messages.MethodMappingParameterStyle_second_method_message);
				ElementTreeSelectionDialogUtil.setCompartator(secondMethodDialog);
				secondMethodDialog.setAllowMultiple(false);
				secondMethodDialog.setInput(secondType);
				if (secondMethodDialog.open() != Window.OK)
					return;

				objs = secondMethodDialog.getResult();
				String secondMethodSignature = null;
				IMethod secondMethod = null;
				
				if (objs != null
						&& objs.length > 0) {
					secondMethod = (IMethod) objs[0];
					secondMethodSignature = EntryPointsUtility.getWalaMethodSignature(secondMethod);
				}
				
				// An existing pair is skipped, so the set and the table stay one-to-one. Order
				// matters, so A-B and B-A are kept as separate entries.
				String paramEntry = createParamEntry(firstMethodSignature, secondMethodSignature);
				if (!paramEntries.contains(paramEntry)) {
					TableItem item = new TableItem(tableViewer.getTable(), SWT.NONE);
					item.setText(convertParameterEntryToShortLabels(paramEntry));
					item.setData(paramEntry);
					paramEntries.add(paramEntry);
				}
			} catch (JavaModelException ex) {

			}
		}
		else if(e.getSource().equals(removeButton)){
			// Entries are looked up by index before any rows are removed, because removing the
			// rows first would shift the indices and lose the item data.
			int[] indices = tableViewer.getTable().getSelectionIndices();
			for(int i : indices){
				paramEntries.remove(tableViewer.getTable().getItem(i).getData());
			}
			tableViewer.getTable().remove(indices);
		}
		// Reached after a completed add, after a JavaModelException during add, or after a
		// removal. Each of these passes 0 to listeners, unlike focusGained, which passes 1.
		fireListeners(0);
	}

	/**
	 * Creates a parameter entry based on a pair of method signatures
	 * 
	 * @param firstMethodSignature
	 *            First method to pair
	 * @param secondMethodSignature
	 *            Second method to pair
	 * @return both signatures separated by a dash
	 */
	private String createParamEntry(String firstMethodSignature, String secondMethodSignature) {
		// For example, p.A.m(I)V and q.B.n()V give p.A.m(I)V-q.B.n()V.
		StringBuilder sb = new StringBuilder();
		sb.append(firstMethodSignature);
		sb.append("-");
		sb.append(secondMethodSignature);
		return sb.toString();
	}

	/**
	 * Converts a method signature into a readable format: package.class.method
	 * (param type list)
	 * 
	 * @param signature
	 *            Signature to process
	 * @return String containing signature of method
	 */
	private String createReadableLabel(String signature) {

		// Determine class name
		String fqClassName = signature.substring(0, signature.lastIndexOf('.'));
		// Traced for p.A.<init>(I)V: the text before the last dot is p.A, so className is A. The
		// method name between that dot and '(' is <init>, which is then replaced by A.
		String className = fqClassName.substring(fqClassName.lastIndexOf('.') + 1);

		// Determine method name (set constructor name to class name if required
		// to do so)
		String methodName = signature.substring(signature.lastIndexOf('.') + 1, signature.indexOf("("));
		if ("<init>".equals(methodName))
			methodName = className;

		// Create parameter list
		String readableSignature = Signature.toString(signature.substring(signature.indexOf("(")));
		readableSignature = readableSignature.substring(readableSignature.indexOf("("));
		readableSignature = readableSignature.replace('/', '.');

		StringBuilder sb = new StringBuilder();
		sb.append(fqClassName);
		sb.append('.');
		sb.append(methodName);
		sb.append(readableSignature);
		return sb.toString();

	}

	/**
	 * Creates a readable label from two method signatures
	 * 
	 * @param firstMethodSignature
	 *            First method signature
	 * @param secondMethodSignature
	 *            Second method signature
	 * @return both readable labels joined by an arrow
	 */
	private String createShortLabel(String firstMethodSignature, String secondMethodSignature) {
		StringBuilder sb = new StringBuilder();
		sb.append(createReadableLabel(firstMethodSignature));
		sb.append(ARROW);
		sb.append(createReadableLabel(secondMethodSignature));
		return sb.toString();
	}

	/**
	 * Converts the method signature pair into a short and readable format
	 * 
	 * @param paramEntry
	 *            contains two method signatures separated by a dash
	 * @return String that contains both method signatures in a readable format
	 */
	private String convertParameterEntryToShortLabels(String paramEntry) {
		// The entry is split on every dash, and only the first two parts are used. For example,
		// p.A.m(I)V-q.B.n()V becomes the readable label of p.A.m, then ->, then the label of
		// q.B.n.
		String signatures[] = paramEntry.split("-");
		return createShortLabel(signatures[0], signatures[1]);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Passes 1 to listeners each time the table gains focus.
		fireListeners(1);
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

}
