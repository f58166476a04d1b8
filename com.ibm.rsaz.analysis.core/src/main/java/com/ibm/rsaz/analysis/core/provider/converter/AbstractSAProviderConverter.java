package com.ibm.rsaz.analysis.core.provider.converter;

import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.ibm.common.components.staticanalysis.core.exceptions.SAImportException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportFile;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Turns the results of one rule of a history into the static analysis results model.
 */
public abstract class AbstractSAProviderConverter {

	/**
	 * Adds the history's results of the rule under the model's rule.
	 */
	protected abstract void addRuleResult(AnalysisHistory history, ISAImportResult result, AbstractAnalysisRule saRule,
			ISAImportRule apiRule, Map<IResource, ISAFile> resourceMap) throws SAImportException;

	/**
	 * @return the model's file of the resource; made and remembered in the map the first time
	 */
	protected ISAFile getSAFileFromResource(IResource resource, Map<IResource, ISAFile> resourceMap,
			ISAImportResult result) {
		// Keyed by resource, so the results of every rule in one resource share one model file,
		// named by the resource's workspace full path.
		ISAFile file = resourceMap.get(resource);
		if (file == null) {
			file = new SAImportFile(resource.getFullPath().toString());
			resourceMap.put(resource, file);
		}
		return file;
	}
}
