/*
 * Rebuilds an importable code-rule result for one rule from the results already held in the
 * analysis history, which is the reverse of the API converter. Every history result becomes a
 * line-hit record carrying its node type, line, start, end and visibility. The hit is attached to
 * the source that getSAFileFromResource resolves for the result's resource. The filled result is
 * then added as a child of the given API rule.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.converter;

import com.ibm.common.components.staticanalysis.core.exceptions.SAImportException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISASource;
import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportCodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportCodeRuleResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportCodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportCodeRuleResult;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractSAProviderConverter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Map;

import org.eclipse.core.resources.IResource;

public class JavaSACodeReviewProviderConverter extends AbstractSAProviderConverter {

	protected void addRuleResult(AnalysisHistory history,
			ISAImportResult result, AbstractAnalysisRule saRule, ISAImportRule apiRule,
			Map<IResource, ISAFile> resourceMap) throws SAImportException{
		
		// The result is named after the rule id, so rule id "r1" gives "r1.result".
		SAImportCodeRuleResult codeRuleResult = new 
			SAImportCodeRuleResult(String.format("%s.result", saRule.getId()), result);
		
		// Each history result for this rule is cast to a code review result, so the history must
		// hold only that kind for the rule.
		for(AbstractAnalysisResult aaResult: history.getResults(saRule)){
			BasicCodeReviewResult bcResult = (BasicCodeReviewResult) aaResult;
			// Every hit record of a rule gets the same name, built from the result name, so
			// "r1.result" gives "r1.result.info" for all of them.
			ISAImportCodeRuleLineHitInfo info = new 
				SAImportCodeRuleLineHitInfo(String.format("%s.info", ((ISAImportCodeRuleResult) codeRuleResult).getName()));
			info.setASTNodeType(bcResult.getNodeType());
			info.setLine(bcResult.getLineNumber());
			// The start and end values are copied as the result reports them; nothing here turns
			// them into a length.
			info.setStartSymbol(bcResult.getStart());
			info.setEndSymbol(bcResult.getEnd());
			info.setVisible(bcResult.isVisible());
			((ISAImportCodeRuleResult) codeRuleResult).addHitLine((ISASource) getSAFileFromResource(bcResult.getResource(), resourceMap, result), (ISACodeRuleLineHitInfo) info);
		}
		// The result is attached only after all hits are added. A rule with an empty history still
		// gets an empty result child.
		apiRule.addChild((ISATreeItem) codeRuleResult);
	}
}
