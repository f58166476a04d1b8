/*
 * Reports each macro defined in the analyzed C/C++ file whose expansion starts with a number. For
 * every translation unit of the resource, it walks the unit's macro definitions and keeps those
 * located in the unit's own file. It tests each kept expansion with isNumberDefinition and passes
 * each match to the resource as a result for this rule, under the history id.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.preprocessor;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

/**
 * This rule applies to macros which include a symbol representing a number in
 * the macro expansion.
 */
public class RulePreprocessorAvoidDefineConst extends AbstractAnalysisRule
{
    @Override
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		List<IASTNode> list;

    	// 0 = file resource
    	if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
    	{			
			// 70 = translation unit node type
			list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTTranslationUnit);
			
    		//Flag all numeric macros declared in this file
    		for(Iterator<IASTNode> iter = list.iterator(); iter.hasNext();)
    		{
    			IASTTranslationUnit tUnit = (IASTTranslationUnit)iter.next();
    			String tUnitFilePath = tUnit.getFilePath();
    			// The unit also lists macros that reach it through included headers.
    			IASTPreprocessorMacroDefinition macroDefinitions[] = tUnit.getMacroDefinitions();
    			
    			for(int iCtr=0; iCtr < macroDefinitions.length; iCtr++)
    			{
    	        	String containingSourceFile = macroDefinitions[iCtr].getFileLocation().getFileName();
    	            
    	        	// Matching the definition's file name with the unit's path, using the
    	        	// default-locale collator, limits results to macros written in this file, so a
    	        	// header's macros are not reported again for each file that includes it.
    	        	if(Collator.getInstance().equals(tUnitFilePath, containingSourceFile))
    	            {
    	        		String expansion = macroDefinitions[iCtr].getExpansion();
    	        		if(isNumberDefinition(expansion))
    	        		{
    	        			resource.generateResultsForASTNode(this, history.getHistoryId(), macroDefinitions[iCtr]);
    	        		}
    	            }
    			}
    		}
    	}
	}

	/**
	 * ICU's parse(String) reads a number from the start of the text and fails only when nothing
	 * there parses, so "42" and "3 * X" both count as numeric, while "X + 3" and "FOO" do not.
	 */
	private boolean isNumberDefinition(String expansion)
	{
		try
		{
			NumberFormat.getInstance().parse(expansion);
			return true;
		}
		catch (ParseException e)
		{
			return false;
		}
	}
}
