package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.element.AnalysisParameter;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Editor of one rule parameter. The host sets the parameter, creates the viewer and listens for
 * changes; the style writes the edited value back in updateParameterValue.
 */
public abstract class AbstractAnalysisParameterStyle {

	private AnalysisParameter parameter;
	/**
	 * Listeners are called in the order they were added; ListenerList ignores a second add of the
	 * same listener.
	 */
	private final ListenerList<Listener> listeners = new ListenerList<Listener>();

	public abstract Control createStyleViewer(Composite parent);

	public abstract Control getEditControl();

	public abstract boolean isValid();

	/** Shows the parameter value in the edit control. */
	public abstract void updateEditField();

	/** Stores the edited value in the parameter. */
	public abstract void updateParameterValue();

	public AnalysisParameter getParameter() {
		return parameter;
	}

	/**
	 * Subclasses read the parameter while building the viewer, so it has to be set first.
	 */
	public void setParameter(AnalysisParameter parameter) {
		this.parameter = parameter;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells the listeners that the edit changed.
	 * @param detail passed as the event's detail
	 */
	protected void fireListeners(int detail) {
		// Each call builds a fresh event that carries only detail; its other fields keep their SWT
		// defaults.
		Event event = new Event();
		event.detail = detail;
		for (Listener listener : listeners) {
			listener.handleEvent(event);
		}
	}
}
