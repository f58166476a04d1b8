package com.ibm.rsaz.analysis.codereview.java.internal;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

/**
 * The annotation quickfix is responsible for indicating wheter a marker
 * has quickfixes or not, as well as for creating the marker resolutions
 * for the quickfixes when requested.
 *
 */
public class AnnotationQuickFix implements IMarkerResolutionGenerator2 {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolutionGenerator2#hasResolutions(org.eclipse.core.resources.IMarker)
	 */
	public boolean hasResolutions(IMarker marker) {
		// get the rule from the marker
		String ruleId = marker.getAttribute("analysisRule","");
		
		// get the instance of the rule itself (e.g. the .java class)
		AbstractAnalysisRule rule = 
			(AbstractAnalysisRule)AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		
		// check to see whether the rule has any quickfixes
		return (rule==null)?false:rule.hasQuickFixes();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolutionGenerator#getResolutions(org.eclipse.core.resources.IMarker)
	 */
	public IMarkerResolution[] getResolutions(IMarker marker) {
		// Get the rule from the marker
		String ruleId = marker.getAttribute("analysisRule","");

		// get the instance of the rule itself (e.g. the .java class)
		AbstractAnalysisRule rule = 
			(AbstractAnalysisRule)AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		
		// Get the specific quickfix associated with the marker
		// for this case it's all of them
		IMarkerResolution[] results = new IMarkerResolution[rule.getQuickFixCount()];
		
		// Next free slot in results. The array is sized by getQuickFixCount, so the iterator must
		// return exactly that many ids or the loop overflows or leaves null entries.
		int iCtr = 0;
		
		// parse over all the quickfixes and create a marker resolution
		// that associates each quickfix with its rule
		for(Iterator<String> it = rule.getQuickFixIterator();it.hasNext();) {
			String id = it.next();
			// Each resolution keeps the rule so that run() can later find the rule's results in
			// the history.
			results[iCtr++] = new AnalysisMarkerResolution(rule,rule.getQuickFix(id));
		}
		
		// Unlike hasResolutions, this has no null check, so an unknown ruleId throws
		// NullPointerException above.
		return results;
		
	}
}
