package com.ibm.rsaz.analysis.codereview.cpp.rules.portability;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

/**
 * Reports include directives whose name contains '/' or '\\', since path separators in includes
 * differ between platforms.
 */
public class RulePortabilitySimpleIncludePath extends AbstractAnalysisRule
{
	private static final String FORWARD_SLASH = "/";
	private static final String BACK_SLASH = "\\";
	
	@Override
	public void analyze(AnalysisHistory analysisHistory)
	{
		CodeReviewResource providedCodeResource = (CodeReviewResource) getProvider().getProperty(analysisHistory.getHistoryId(), "codereview.cpp.resource");
		
		//Get all included translation units for this resource		
		IASTTranslationUnit resourceAccessTranslationUnit = providedCodeResource.getResourceCompUnit();		
		// This list holds translation units, so each element is cast to IASTTranslationUnit.
		List<IASTNode> list = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTTranslationUnit);
		Iterator<IASTNode> iter = list.iterator();
	
		while(iter.hasNext())
		{
			IASTTranslationUnit tUnit = (IASTTranslationUnit)iter.next();
			
			//Get this file path
			String tUnitFilePath = tUnit.getFilePath();
			
			//Get all includes in this file
			IASTPreprocessorIncludeStatement[] includeDirectives = tUnit.getIncludeDirectives();
			String containingSourceFile;
			for(int iCtr = 0; iCtr < includeDirectives.length; iCtr++)
			{
				//The only includes we are interested in finding are those are defined in this translation unit.
				containingSourceFile = includeDirectives[iCtr].getFileLocation().getFileName();
				// getIncludeDirectives also returns includes found inside headers, so only
				// directives located in this unit's own file are kept. The Collator comparison
				// depends on the locale.
				if (Collator.getInstance().equals(tUnitFilePath, containingSourceFile))
				{	
					//Get the include name
					String includeName = RulesHelper.getIncludeName(includeDirectives[iCtr]);
					
					//If the include name contains a backslash or forward slash, create a violation
					if (includeName != null && (RulesHelper.stringIndexOf(includeName, FORWARD_SLASH, 0) != -1
							|| RulesHelper.stringIndexOf(includeName, BACK_SLASH, 0) != -1))
					{
						providedCodeResource.generateResultsForASTNode(this, analysisHistory.getHistoryId(), includeDirectives[iCtr]);
					}
				}
			}		
		}
	}
}
