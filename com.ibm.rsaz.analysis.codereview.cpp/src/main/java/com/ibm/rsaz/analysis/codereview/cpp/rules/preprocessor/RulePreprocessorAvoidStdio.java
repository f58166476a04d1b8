/*
 * Reports each include of stdio.h written in the analyzed C/C++ file. It walks the include
 * directives of every translation unit of the resource and keeps those located in the unit's own
 * file. It takes each kept directive's included name from RulesHelper and reports the directive
 * when that name equals STDIO.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.preprocessor;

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
 * This rule is violated if <stdio.h> is included by any translation unit within 
 * the source file.
 */
public class RulePreprocessorAvoidStdio extends AbstractAnalysisRule
{
	private static final String STDIO = "stdio.h"; //$NON-NLS-1$
	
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
			
    		for(Iterator<IASTNode> iter = list.iterator(); iter.hasNext();)
    		{
    			IASTTranslationUnit tUnit = (IASTTranslationUnit)iter.next();
    			String tUnitFilePath = tUnit.getFilePath();
    			// Directives reached through other headers are in this array too, not only those
    			// written in the unit's own file.
    			IASTPreprocessorIncludeStatement includeDirectives[] = tUnit.getIncludeDirectives();
    			
    			for(int iCtr=0; iCtr < includeDirectives.length; iCtr++)
    			{
    	        	String containingSourceFile = includeDirectives[iCtr].getFileLocation().getFileName();
    	            
    	        	// Comparing the directive's file name with the unit's path keeps each report
    	        	// in the file that holds the include.
    	        	if(Collator.getInstance().equals(tUnitFilePath, containingSourceFile))
    	        	{
    	        		String includeName = RulesHelper.getIncludeName(includeDirectives[iCtr]);
    	        		
    	        		// The null check skips directives for which no name is returned. The
    	        		// collator compares the whole name with "stdio.h", so a name such as
    	        		// "cstdio" is not reported.
    	        		if((includeName != null) && (Collator.getInstance().equals(STDIO, includeName)))
    	        		{
    	        			resource.generateResultsForASTNode(this, history.getHistoryId(), includeDirectives[iCtr]);
    	        		}
    	        	}
    			}
    		}
    	}
	}
}
