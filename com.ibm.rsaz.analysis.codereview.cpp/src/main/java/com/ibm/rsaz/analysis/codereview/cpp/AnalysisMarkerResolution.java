/*
 * Applies an analysis quick fix to the problem marker it was created for. run reads the marker's
 * "historyId" attribute, fetches that analysis history, then scans the rule's results for the one
 * whose marker equals the given marker, applies the fix to it, and deletes the marker when the fix
 * reports OK.
 */
package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;

/**
 * Implementation of {@link IMarkerResolution} for analysis quickfixes.
 * 
 */
public class AnalysisMarkerResolution implements IMarkerResolution {

    private final static String INVALID_MARKER = "Invalid marker";

    private IAnalysisQuickFix quickfix;
    private AbstractAnalysisRule rule;

    public AnalysisMarkerResolution(AbstractAnalysisRule rule, IAnalysisQuickFix quickfix) {
        this.quickfix = quickfix;
        this.rule = rule;
    }

    public String getLabel() {
        return quickfix.getLabel();
    }

    public void run(IMarker marker) {

        // A marker without the attribute yields an empty id; if no history is found, run returns
        // without changes.
        String id = marker.getAttribute("historyId", "");

        AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(id);

        if (history == null)
            return;

        Collection<AbstractAnalysisResult> results = history.getResults(rule);

        for (Iterator<AbstractAnalysisResult> i = results.iterator(); i.hasNext(); ) {
            // The cast assumes each result of this rule is a CodeReviewResult; any other type
            // throws ClassCastException.
            CodeReviewResult result = (CodeReviewResult) i.next();
            if (result.getMarker().equals(marker)) {
                // A fix that does not report OK leaves the marker in place and scanning continues.
                if (quickfix.quickfix(result).isOK()) {
                    try {
                        marker.delete();
                    } catch (CoreException exception) {
                        // A failed deletion is only logged, and the loop still stops.
                        Log.severe(INVALID_MARKER, exception);
                    }
                    break;
                }
            }
        }
    }

}
