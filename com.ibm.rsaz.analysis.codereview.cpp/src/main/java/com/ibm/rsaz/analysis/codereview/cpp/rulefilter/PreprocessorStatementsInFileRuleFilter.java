/*
 * Tests whether a preprocessor statement was written in the file given at construction. It
 * compares that path with the file name of the statement's location using the default-locale ICU
 * Collator. A non-preprocessor node, or a null configured path, is logged as severe and rejected.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorStatement;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTPreprocessorStatement
 */
public class PreprocessorStatementsInFileRuleFilter extends AbstractRuleFilter {
	private String tUnitFilePath;
	
	
	private static final String SATISIFIES_FUNCTION_CALL_NAME = "satisfiesIdExpressionName"; //$NON-NLS-1$
	
	/**
	 * @param fileLocation
	 */
	public PreprocessorStatementsInFileRuleFilter(String fileLocation, boolean inclusive){
		super(inclusive) ; 
		tUnitFilePath = fileLocation;
	}

	/**
	 * @param node
	 */
	
	public boolean satisfies(IASTNode node) {
		
		try
		{
			if(node instanceof IASTPreprocessorStatement && tUnitFilePath != null)
			{
				IASTPreprocessorStatement pStatement = (IASTPreprocessorStatement)node;
					
					// Directives from an included header carry the header's file name, so they
					// return false unless that header is the configured path. A null file location
					// ends in the caught exception and false.
					return Collator.getInstance().equals(tUnitFilePath,pStatement.getFileLocation().getFileName() );
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_FUNCTION_CALL_NAME, node.getClass().getName()}));
				return false;
			}
		}
		catch(NullPointerException ex)
		{
			//Do nothing, go to the end and return false
		}
		return false;
	}
}
