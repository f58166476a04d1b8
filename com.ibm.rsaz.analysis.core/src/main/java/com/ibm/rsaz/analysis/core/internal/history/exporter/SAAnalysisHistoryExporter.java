/*
 * Writes the stored analysis histories to disk as XML in the static analysis result format, one
 * file per history named after its history id. Each history is first converted into an
 * SAImportResult tree, with one rule node per selected rule that has results. Below it sits one
 * code result holding the rule's results. Code review results become line hits on files; any other
 * result becomes a tree item carrying its label.
 */
package com.ibm.rsaz.analysis.core.internal.history.exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISASource;
import com.ibm.common.components.staticanalysis.core.results.exporter.SAResultXMLWriter;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportCodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportCodeRuleResult;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportResult;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRule;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SATreeItem;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Exports the analysis histories into a folder.
 */
public class SAAnalysisHistoryExporter {

	private static final SAAnalysisHistoryExporter INSTANCE = new SAAnalysisHistoryExporter();

	public static SAAnalysisHistoryExporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes every history into the folder of the given path, as &lt;historyId&gt;.xml in the static
	 * analysis result format: files, then each rule that found something with its results.
	 */
	public void exportAllHistories(String path) {
		File folder = new File(path);
		// Creates the target folder and any missing parents before the files are opened.
		folder.mkdirs();
		for (AnalysisHistory history : AnalysisHistoryFactory.instance().getHistories()) {
			File file = new File(folder, history.getHistoryId() + ".xml"); //$NON-NLS-1$
			// Try-with-resources closes the writer, flushing the UTF-8 output, even when writing
			// fails.
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) { //$NON-NLS-1$
				new SAResultXMLWriter().write(convert(history), writer);
			} catch (IOException e) {
				// A failure is logged with the file path, and the loop goes on with the next
				// history.
				Log.severe(file.getPath(), e);
			}
		}
	}

	private SAImportResult convert(AnalysisHistory history) {
		SAImportResult result = new SAImportResult(history.getHistoryId());
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			// Providers, categories and rules with no results in this run produce no node.
			if (!(element instanceof AbstractAnalysisRule) || history.getResults((AbstractAnalysisRule) element).isEmpty()) {
				continue;
			}
			AbstractAnalysisRule rule = (AbstractAnalysisRule) element;
			SAImportRule saRule = new SAImportRule(rule.getId(), rule.getLabelWithParameters());
			// Node names derive from the rule id: rule r1 yields a code result r1.result whose
			// hits are named r1.result.info.
			SAImportCodeRuleResult codeResult = new SAImportCodeRuleResult(rule.getId() + ".result", result); //$NON-NLS-1$
			for (AbstractAnalysisResult res : history.getResults(rule)) {
				if (res instanceof BasicCodeReviewResult) {
					BasicCodeReviewResult cr = (BasicCodeReviewResult) res;
					// A result tied to a workspace resource is filed under its full workspace
					// path; otherwise the stored resource name is used.
					ISAFile file = result.addFile(cr.getResource() != null ? cr.getResource().getFullPath().toString()
							: cr.getResourceName());
					SAImportCodeRuleLineHitInfo info = new SAImportCodeRuleLineHitInfo(codeResult.getName() + ".info"); //$NON-NLS-1$
					info.setLine(cr.getLineNumber());
					info.setStartSymbol(cr.getStart());
					info.setEndSymbol(cr.getEnd());
					info.setASTNodeType(cr.getNodeType());
					info.setVisible(cr.isVisible());
					// Each hit records line, start and end symbols, AST node type and visibility,
					// so results marked invisible are exported too, flagged as such.
					codeResult.addHitLine((ISASource) file, info);
				} else {
					// Results without a source position keep only their label.
					codeResult.addChild(new SATreeItem(res.getLabel()));
				}
			}
			saRule.addChild(codeResult);
			result.addChild(saRule);
		}
		return result;
	}
}
