package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * The results of a provider's run as a table for scripted report data sets: one row per visible
 * result with the columns rule, result, file and line.
 */
public class TabulatedAnalysisProvider {

	private final List<String[]> rows = new ArrayList<String[]>();

	public TabulatedAnalysisProvider(AnalysisHistory history, AbstractAnalysisProvider provider) {
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			// A null provider takes the rules of every provider in the run.
			if (element instanceof AbstractAnalysisRule && (provider == null || provider.equals(element.getProvider()))) {
				AbstractAnalysisRule rule = (AbstractAnalysisRule) element;
				for (AbstractAnalysisResult result : history.getResults(rule)) {
					// Ignored results are left out of the table.
					if (result.isVisible()) {
						// Results that are not code review results get empty file and line cells,
						// never null.
						boolean code = result instanceof BasicCodeReviewResult;
						rows.add(new String[] { rule.getLabelWithParameters(), result.getLabel(),
								code ? ((BasicCodeReviewResult) result).getResourceName() : "", //$NON-NLS-1$
								code ? String.valueOf(((BasicCodeReviewResult) result).getLineNumber()) : "" }); //$NON-NLS-1$
					}
				}
			}
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * @return the value of column 0 rule, 1 result, 2 file or 3 line
	 */
	public String getValue(int row, int column) {
		// Row and column are not checked; outside 0 to getRowCount()-1 and 0 to 3, the list or
		// array throws.
		return rows.get(row)[column];
	}
}
