/*
 * Turns the code-rule results reported through the static analysis API into code review results
 * stored in an analysis history. The rule is resolved once by name through the provider manager.
 * The method then walks every source file of the result and every line hit in that file. Each hit
 * is mapped to a workspace resource and recorded in the history under that rule. Hits whose file
 * has no mapped resource are dropped.
 */
package com.ibm.rsaz.analysis.codereview.java.internal.converter;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.ISASource;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleResult;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARuleResult;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResult;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractAPIProviderConverter;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Map;

import org.eclipse.core.resources.IResource;

public class JavaAPICodeReviewProviderConverter extends AbstractAPIProviderConverter {

	protected void addRuleResult(ISARuleResult apiResult, AnalysisHistory history,Map<ISAFile, IResource> fileResourceMap, ISAResult result){
		ISACodeRuleResult codeResult = (ISACodeRuleResult) apiResult;
		// The registered element found under the API rule's name is cast to a rule, so the name
		// must resolve to a rule.
		AbstractAnalysisRule saRule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(codeResult.getRule().getName());
		
		for(ISASource file : codeResult.getSourceFiles()){
			for(ISACodeRuleLineHitInfo info: codeResult.getLines(file)){
				// The map is keyed by the source's file; a null lookup means the file has no
				// workspace resource, and the hit is skipped.
				IResource resource = fileResourceMap.get(file.getSourceFile());
				if (resource != null) {
					// The length argument is end minus start, so a hit with start 10 and end 25 is
					// stored with length 15.
					BasicCodeReviewResult saResult = null;
					// Construct the rule result
					saResult = new CodeReviewResult(resource.getName(),
										info.getLine(), 
										info.getStartSymbol(), 
										info.getEndSymbol() - info.getStartSymbol(), 
										info.getASTNodeType(),
										resource, 
										saRule,
										history.getHistoryId(),
										info.isVisible());
					// Each line hit becomes its own result under the same rule, so a file with
					// three hits adds three results.
					history.addResult(saRule, saResult);
				}
			}
		}
	}
}
