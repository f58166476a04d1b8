package com.ibm.rsaz.analysis.core.quickfix;

import org.eclipse.core.runtime.IStatus;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

/**
 * A fix a rule offers for its results.
 */
public interface IAnalysisQuickFix {

	/**
	 * Label of the fix; AbstractAnalysisQuickFix takes it from the fix's declaration.
	 */
	String getLabel();

	/**
	 * Fixes the source of the result.
	 */
	IStatus quickfix(AbstractAnalysisResult result);
}
