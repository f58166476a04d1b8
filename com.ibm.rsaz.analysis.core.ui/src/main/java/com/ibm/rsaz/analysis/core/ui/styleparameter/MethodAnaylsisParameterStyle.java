/*
 * Edits a parameter whose value is a comma-separated method list, using a label, a text field and
 * a browse button in a two-column grid. Each edit of the text fires the listeners with detail 0.
 * The browse button opens a tree dialog over the workspace's Java model and appends the chosen
 * method, written by getFormattedMethodString. updateEditField and updateParameterValue copy the
 * value between the parameter and the text field. createStyleViewer must run first, because the
 * other methods use the text and composite it creates.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Parameter whose value is a comma separated list of methods, picked from the workspace's Java
 * model. Subclasses choose how a method is written.
 */
public class MethodAnaylsisParameterStyle extends AbstractAnalysisParameterStyle {

	private Composite composite;
	private Text text;

	/** The text that stands for a method in the parameter value. */
	public String getFormattedMethodString(IMethod method) {
		// For example, method run of type a.b.Foo gives "a.b.Foo.run"; parameter types are not
		// written, so overloads give the same text.
		return method.getDeclaringType().getFullyQualifiedName() + '.' + method.getElementName();
	}

	@Override
	public Control createStyleViewer(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(composite, SWT.NONE);
		label.setText(getParameter().getLabel());
		// The label spans both columns, so the text and the button share the row below it.
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Also fires when setText is called from updateEditField or addMethod, not only when the
		// user types.
		text.addModifyListener(e -> fireListeners(0));
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addMethod();
			}
		});
		updateEditField();
		return composite;
	}

	private void addMethod() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(composite.getShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IJavaElement) element).getElementName();
			}
		}, new MethodContentProvider());
		dialog.setTitle(UIMessages.method_dialog_title);
		dialog.setInput(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()));
		// OK can be pressed on a project, package or type node; only a selected method is
		// appended.
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IMethod) {
			String method = getFormattedMethodString((IMethod) dialog.getFirstResult());
			// Empty text takes the method alone, otherwise it is appended after a comma: "a.B.m"
			// then "a.B.m,c.D.n". A method already in the list is added again.
			text.setText(text.getText().isEmpty() ? method : text.getText() + ',' + method);
		}
	}

	@Override
	public Control getEditControl() {
		return text;
	}

	@Override
	public boolean isValid() {
		// Reports valid before the viewer exists; afterwards, blank or whitespace-only text is
		// invalid.
		return text == null || !text.getText().trim().isEmpty();
	}

	@Override
	public void updateEditField() {
		String value = getParameter().getValue();
		// A null parameter value is shown as an empty field.
		text.setText(value == null ? "" : value); //$NON-NLS-1$
	}

	@Override
	public void updateParameterValue() {
		// Stored trimmed, so surrounding spaces typed by the user are dropped.
		getParameter().setValue(text.getText().trim());
	}
}
