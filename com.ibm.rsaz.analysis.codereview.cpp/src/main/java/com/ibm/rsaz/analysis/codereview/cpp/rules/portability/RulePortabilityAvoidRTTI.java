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
 * Check to see that Run-Time Type Information is not used, i.e. that the source file does not include typeinfo.
 * 
 * 
 */
public class RulePortabilityAvoidRTTI extends AbstractAnalysisRule {

	private static final String TYPEINFO = "typeinfo"; //$NON-NLS-1$
	/**
	 * Reports every include of typeinfo made directly in the analyzed source file.
	 * 
	 * @param history The analysis history
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		
		// Resource type 0 is the only type this rule checks; other resources give no results.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {

			// Check to see if any #include <typeinfo> preprocessor statement.
			// If so fire this rule.
			List<IASTNode> tUnits = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTTranslationUnit);
			Iterator<IASTNode> iter = tUnits.iterator();
			while (iter.hasNext())
			{
				IASTTranslationUnit tUnit = (IASTTranslationUnit)iter.next();
				String tUnitFilePath = tUnit.getFilePath();
				IASTPreprocessorIncludeStatement[] includeDirectives = tUnit.getIncludeDirectives();
				for (int iCtr = 0; iCtr < includeDirectives.length; iCtr++)
				{
					// Only includes written in the translation unit's own file count. Includes
					// that come from headers it pulls in are skipped by the path compare below.
					String containingSourceFile = includeDirectives[iCtr].getFileLocation().getFileName();
					if (Collator.getInstance().equals(tUnitFilePath, containingSourceFile))
					{
						String includeName = RulesHelper.getIncludeName(includeDirectives[iCtr]);
						// getIncludeName may return null, so null is checked before comparing. The
						// name is compared whole to typeinfo.
						if (includeName != null && (Collator.getInstance().equals(TYPEINFO, includeName)))
						{
							resource.generateResultsForASTNode(this, history.getHistoryId(), includeDirectives[iCtr]);
						}
					}
				}
			}
		}
	}
}
