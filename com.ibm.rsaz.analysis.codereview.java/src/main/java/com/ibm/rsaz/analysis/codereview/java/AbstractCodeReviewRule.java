/*
 * Lets code review rules receive the file under analysis: the one-argument analyze reads the
 * CodeReviewResource from the provider property keyed by the history id and passes it to the
 * abstract overload that subclasses implement.
 */
package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractCodeReviewRule extends AbstractAnalysisRule {
	private static final int PROGRESS_SCALE = 10;
	
	public abstract void analyze(AnalysisHistory history, CodeReviewResource resource);
	
	public void analyze(AnalysisHistory history) {
		
	    CodeReviewResource resource = (CodeReviewResource)getProvider().
	    getProperty(history.getHistoryId(), CodeReviewProvider.RESOURCE_PROPERTY);
		analyze(history, resource);
	}
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource, IProgressMonitor monitor) {
	    try {
	        if (monitor != null) {
	            monitor.beginTask("", PROGRESS_SCALE); //$NON-NLS-1$
	        }
	        analyze(history, resource);
	    } finally {
	        if (monitor != null) {
	            monitor.worked(PROGRESS_SCALE);
	            monitor.done();
	        }
	    }
	}
}
