package com.ibm.rsaz.analysis.core.data;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base of data collectors: the data is created and collected on the first request of a run and
 * released by tearDown.
 */
public abstract class AbstractDataCollector implements DataCollector {

	private AnalysisData data;
	private boolean collecting;
	private final Set<DataCollectionOptions> options = new LinkedHashSet<DataCollectionOptions>();

	/**
	 * Fills the data returned by getAnalysisData.
	 */
	protected abstract void startCollectingData(IProgressMonitor monitor);

	public synchronized AnalysisData getAnalysisData() {
		// A call made while the data is being created gets null; a call made while collecting gets
		// the partly filled data.
		if (data == null && !collecting) {
			collecting = true;
			try {
				data = createAnalysisData();
				startCollectingData(new NullProgressMonitor());
			} finally {
				collecting = false;
			}
		}
		return data;
	}

	public Set<DataCollectionOptions> getOptions() {
		return options;
	}

	public void addOptions(Collection<? extends DataCollectionOptions> newOptions) {
		options.addAll(newOptions);
	}

	/**
	 * @return true if this collector uses options of that kind; a rule's options reach only the
	 *         required collectors that understand them
	 */
	public boolean understands(DataCollectionOptions option) {
		return false;
	}

	public synchronized void tearDown() {
		// The next getAnalysisData creates and collects the data again from scratch.
		data = null;
		options.clear();
	}
}
