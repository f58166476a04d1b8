package com.ibm.rsaz.analysis.commandline.internal.util;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Exports analysis history structure: each rule with results, followed by
 * its indented results
 * </p>
 */
public class AnalysisHistoryWriter {

	private static final String INDENT = "   ";

	private boolean showIgnored;

	/**
	 * Writes the history and returns the number of results written
	 * 
	 * @param out
	 * @param history
	 */
	public int writeHistory(PrintStream out, AnalysisHistory history) {
		int count = 0;
		// the command stores its showIgnored setting in the history
		showIgnored = Boolean.TRUE.equals(history.getProviderPropertyHash().get("showIgnored")); //$NON-NLS-1$
		// Copying into a HashSet drops duplicate selections, and the order of top-level rules then
		// follows hashing rather than the selection.
		Set<AbstractAnalysisElement> selectedAnalysisElements = new HashSet<AbstractAnalysisElement>(
				history.getSelectAnalysisElements());
		for (AbstractAnalysisElement element : selectedAnalysisElements) {
			AnalysisHistoryElement historyElement = history.getHistoryElement(element);
			count += writeHistory(out, history, selectedAnalysisElements, historyElement, "");
		}
		return count;
	}

	/**
	 * Writes a rule and its results, then recurses into owned history members one INDENT deeper.
	 * Results sit two INDENTs below their rule. Returns the number of result lines written in the
	 * subtree.
	 */
	private int writeHistory(PrintStream out, AnalysisHistory history,
			Set<AbstractAnalysisElement> selectedAnalysisElements,
			AnalysisHistoryElement historyElement, String indent) {
		int count = 0;
		if (historyElement != null) {
			AbstractAnalysisElement element = history.getAnalysisElement(historyElement);
			// element type 3: rule
			if (element != null
					&& element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE) {
				final AnalysisHistory.AnalysisHistoryResultTracker tracker = history
						.countHistoryResults(historyElement);
				// A rule with no results to show is skipped along with all its owned members, so
				// nested rules under it are never printed.
				if (tracker.getResultCount() > 0 || showIgnored && tracker.getInvisibleResultCount() > 0) {
					writeLine(out, element, indent);
					StringBuffer sb = new StringBuffer(indent);
					sb.append(INDENT);
					sb.append(INDENT);
					count += writeResults(out, history, (AbstractAnalysisRule) element, sb
							.toString());
					Collection<AnalysisHistoryElement> ownedMembers = historyElement
							.getOwnedMembers();
					if (ownedMembers != null) {
						for (AnalysisHistoryElement ownedHistoryElement : ownedMembers) {
							StringBuffer sb2 = new StringBuffer(indent);
							sb2.append(INDENT);
							count += writeHistory(out, history, selectedAnalysisElements,
									ownedHistoryElement, sb2.toString());
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Output results
	 * 
	 * @param out
	 * @param history
	 * @param rule
	 */
	private int writeResults(PrintStream out, AnalysisHistory history,
			AbstractAnalysisRule rule, String indent) {
		int count = 0;
		Collection<AbstractAnalysisResult> results = history.getResults(rule);
		for (AbstractAnalysisResult result : results) {
			// ignored results are invisible and written only when they are to be shown
			if (result.isVisible() || showIgnored) {
				writeLine(out, result, indent);
				count++;
			}
		}
		return count;
	}

	/**
	 * Write element with indent
	 * 
	 * @param out
	 * @param element
	 * @param indent
	 */
	private void writeLine(PrintStream out, AbstractLightWeightAnalysisElement element,
			String indent) {
		out.print(indent);
		String label = null;
		// Rules print their label with parameters, and other elements print the plain label.
		if (element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE) {
			label = ((AbstractAnalysisRule) element).getLabelWithParameters();
		} else {
			label = element.getLabel();
		}
		out.println(label);
	}
}
