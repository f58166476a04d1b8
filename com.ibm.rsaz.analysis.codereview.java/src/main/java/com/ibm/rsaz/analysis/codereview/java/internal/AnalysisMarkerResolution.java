package com.ibm.rsaz.analysis.codereview.java.internal;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Collection;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

/**
 * The marker resolution keeps the quickfix metadata and applies the
 * quickfix to the analysis result that owns the selected marker.
 *
 */
public class AnalysisMarkerResolution implements IMarkerResolution {

	/**
	 * Applied by run() to the result whose marker was chosen; also supplies the label shown in the
	 * quick fix list.
	 */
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
		// get the history using the ID stored on the marker
		String historyId = marker.getAttribute("historyId","");

		// A marker without a historyId gets an empty id; if no history is found for it, run does
		// nothing.
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(historyId);		
		if(history!=null) {
			Collection<AbstractAnalysisResult> results = history.getResults(rule);
			// Each result for this rule is cast to ResourceAnalysisResult, so a result of another
			// type throws ClassCastException. The quickfix runs on the first result whose marker
			// equals the selected one; if none match, nothing happens.
			for( AbstractAnalysisResult result:results ) {
				ResourceAnalysisResult crresult =(ResourceAnalysisResult)result;
				if(crresult.getMarker().equals(marker)) {
					quickfix.quickfix(crresult);
					break;
				}
			}
		}

	}

}
