package com.ibm.rsaz.analysis.core.rule;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

/**
 * A rule: the leaf of the analysis tree. Its quick fixes are declared with it in plugin.xml.
 */
public abstract class AbstractAnalysisRule extends AbstractAnalysisElement {

	/**
	 * Declarations are keyed by quick fix id in plugin.xml order; a repeated id keeps the last
	 * one. Instances are made on demand into quickFixes.
	 */
	private final Map<String, IConfigurationElement> quickFixDeclarations = new LinkedHashMap<String, IConfigurationElement>();
	private final Map<String, IAnalysisQuickFix> quickFixes = new LinkedHashMap<String, IAnalysisQuickFix>();

	/**
	 * This is the analysis method. This will be called when the analysis is to be performed.
	 */
	public abstract void analyze(AnalysisHistory history);

	/**
	 * Runs the one-argument analyze as a single unit of work; done is called even if it throws.
	 */
	public void analyze(AnalysisHistory history, IProgressMonitor monitor) {
		monitor.beginTask(getLabel(), 1);
		try {
			analyze(history);
		} finally {
			monitor.done();
		}
	}

	@Override
	public void initialize(IConfigurationElement config) {
		super.initialize(config);
		for (IConfigurationElement quickfix : config.getChildren("quickfix")) { //$NON-NLS-1$
			// A quickfix element without an id attribute is stored under the null key.
			quickFixDeclarations.put(quickfix.getAttribute("id"), quickfix); //$NON-NLS-1$
		}
	}

	public int getElementType() {
		return TYPE_RULE;
	}

	/**
	 * @return the core's image for the rule's severity level, as its markers take it
	 */
	@Override
	public String getIconName() {
		// Indexed by severity level, so the level must be 0, 1 or 2.
		return new String[] { "icons/rulercmdation_sm_obj.gif", "icons/rulewarn_sm_obj.gif", //$NON-NLS-1$ //$NON-NLS-2$
				"icons/rulesevere_sm_obj.gif" }[getSeverityLevel()]; //$NON-NLS-1$
	}

	/**
	 * Records a result of this rule in the history of the given id, with its marker.
	 */
	public void addHistoryResultSet(String historyId, AbstractAnalysisResult result) {
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(historyId);
		// With no history of that id the result is dropped and no marker is made.
		if (history != null) {
			history.addResult(this, result);
			if (result instanceof ResourceAnalysisResult) {
				((ResourceAnalysisResult) result).createMarker();
			}
		}
	}

	/**
	 * @return the label, with each "{name}" replaced by the value of that parameter
	 */
	public String getLabelWithParameters() {
		String label = getLabel();
		for (AnalysisParameter parameter : getParameterList()) {
			label = label.replace("{" + parameter.getName() + "}", parameter.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return label;
	}

	public boolean hasQuickFixes() {
		return !quickFixDeclarations.isEmpty();
	}

	/**
	 * Counts declarations, not instances already created.
	 */
	public int getQuickFixCount() {
		return quickFixDeclarations.size();
	}

	public Iterator<String> getQuickFixIterator() {
		return quickFixDeclarations.keySet().iterator();
	}

	/**
	 * @return the quick fix of the given id, created on first use; null if there is none
	 */
	public synchronized IAnalysisQuickFix getQuickFix(String id) {
		IAnalysisQuickFix quickfix = quickFixes.get(id);
		IConfigurationElement declaration = quickFixDeclarations.get(id);
		// Synchronized so concurrent callers get one shared instance per id. An unknown id returns
		// null. A failed creation is logged and not cached, so the next call tries again.
		if (quickfix == null && declaration != null) {
			try {
				quickfix = (IAnalysisQuickFix) declaration.createExecutableExtension("class"); //$NON-NLS-1$
				if (quickfix instanceof AbstractAnalysisQuickFix) {
					((AbstractAnalysisQuickFix) quickfix).setId(id);
					((AbstractAnalysisQuickFix) quickfix).setLabel(declaration.getAttribute("label")); //$NON-NLS-1$
				}
				quickFixes.put(id, quickfix);
			} catch (CoreException e) {
				Log.severe(id, e);
			}
		}
		return quickfix;
	}
}
