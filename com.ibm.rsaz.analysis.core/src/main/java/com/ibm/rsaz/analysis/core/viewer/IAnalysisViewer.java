package com.ibm.rsaz.analysis.core.viewer;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

/**
 * Shows a result to the user, for example in an editor.
 */
public interface IAnalysisViewer {

	/**
	 * Called with the result to show; each viewer decides how it is shown.
	 */
	void showView(AbstractAnalysisResult result);
}
