package com.ibm.rsaz.analysis.deepanalysis.java.internal.provider;

import com.ibm.rsaz.analysis.codereview.java.factory.JavaProjectFactory;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.deepanalysis.java.internal.util.SubTypesSignatureUtil;
import com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * The Java deep analysis: its rules run once per analysis over the Java projects (or the class
 * files given by -bindirectory), on the data of the deep-analysis data collectors.
 */
public class DeepAnalysisProvider extends AbstractAnalysisProvider {

	/**
	 * Each category gets 10 ticks, so three selected categories make a task of 30.
	 */
	private static final int PROGRESS_SCALE = 10;

	/**
	 * @param signature a WALA method signature, e.g. p.C.m(I)V
	 * @return the signature and those of the overriding methods of the subtypes in the workspace
	 */
	public static Set<String> getSubSignatures(String signature) {
		return SubTypesSignatureUtil.getSubSignatures(signature);
	}

	@SuppressWarnings("unchecked")
	public void analyze(IProgressMonitor monitor, AnalysisHistory history) {
		DataCollector artifacts = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);
		// Without artifact data, the history's analyzed resources are left as they were. The list
		// is copied, so later changes to the collector's list do not reach the history.
		if (artifacts != null && artifacts.getAnalysisData() != null) {
			history.setAnalyzedResources(new ArrayList<IResource>((List<IResource>) artifacts.getAnalysisData()));
		}
		Collection<DefaultAnalysisCategory> categories = getSelectedCategories(history);
		monitor.beginTask(getLabel(), categories.size() * PROGRESS_SCALE);
		try {
			for (DefaultAnalysisCategory category : categories) {
				// Cancellation is checked between categories, and the rest are skipped. done still
				// runs in the finally block.
				if (monitor.isCanceled()) {
					return;
				}
				try {
					category.analyze(history, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
				} catch (OperationCanceledException e) {
					return;
				} catch (Exception e) {
					Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, category.getLabel()), e);
				}
			}
		} finally {
			monitor.done();
		}
	}

	@Override
	public AbstractProjectFactory getProjectFactory() {
		return JavaProjectFactory.getInstance();
	}
}
