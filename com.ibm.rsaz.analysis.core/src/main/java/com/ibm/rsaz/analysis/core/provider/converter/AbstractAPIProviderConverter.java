package com.ibm.rsaz.analysis.core.provider.converter;

import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARuleResult;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

/**
 * Turns the results of one rule of the static analysis results model into results of a history.
 */
public abstract class AbstractAPIProviderConverter {

	/**
	 * Adds the results of one rule result to the history.
	 * 
	 * @param fileResourceMap the workspace resource of each file of the model
	 */
	protected abstract void addRuleResult(ISARuleResult apiResult, AnalysisHistory history,
			Map<ISAFile, IResource> fileResourceMap, ISAResult result);
}
