package com.ibm.rsaz.analysis.codereview.cpp.rules.preprocessor;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

/**
 * Preprocessor rule:
 * Don't define NULL other than as (void*)0, just include the appropriate standard header files
 */
public class RulePreprocessorNullDefinition extends AbstractAnalysisRule {

	/**
	 * The name is compared after upper-casing, so "null" or "Null" definitions are also checked
	 * against the allowed expansions.
	 */
	private static final String NULL = "NULL"; //$NON-NLS-1$
	/**
	 * The two accepted spellings differ only by the space after the cast; any other spacing, such
	 * as "( void* )0", is reported.
	 */
	private static final String VOID_0 = "(void*) 0"; //$NON-NLS-1$
	private static final String VOID0 = "(void*)0"; //$NON-NLS-1$
	
	/**
	 * Analyze the AST for definitions of NULL
	 * 
	 * @param history the analysis context
	 * 
	 * @see {@link AbstractAnalysisRule#analyze(AnalysisHistory)}
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
				
		// Ask the resource for the translation units of the source AST.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTTranslationUnit);
		
		// For all AST translation units, check if NULL is defined.
		// The translation unit's file path must match the IASTPreprocessorMacroDefinition's
		// file path so that definitions from included files are skipped.
		Iterator<IASTNode> iter = list.iterator();
		while (iter.hasNext())
		{
			IASTTranslationUnit tUnit = ((IASTTranslationUnit) iter.next());
			String tUnitFilePath = tUnit.getFilePath();
			
			// Get the preprocessor macro definitions in the current translation unit
			IASTPreprocessorMacroDefinition[] macroDefinitions = tUnit.getMacroDefinitions();
			for (int iCtr = 0; iCtr < macroDefinitions.length; iCtr++)
			{
				// Definitions pulled in from included headers carry the header's file name, so the
				// path comparison below keeps only macros written in this file.
				String containingSourceFile = macroDefinitions[iCtr].getFileLocation().getFileName();
				
				// If the translation unit path is same as the preprocess defn.,
				if (Collator.getInstance().equals(tUnitFilePath, containingSourceFile))
				{					
					String name = macroDefinitions[iCtr].getName().getRawSignature();
					String expansion = macroDefinitions[iCtr].getExpansion();
					
					// If equal to NULL and not equal to '(void*)0', then add result to the 
					// result pool.
					if (Collator.getInstance().equals(NULL, UCharacter.toUpperCase(name)) 
							&& !Collator.getInstance().equals(VOID0, expansion)
							&& !Collator.getInstance().equals(VOID_0, expansion)) {
						resource.generateResultsForASTNode(this, 
								history.getHistoryId(), 
								macroDefinitions[iCtr]
								);
						
					}
				}
				
			}
		}
		

	}

}
