/*
 * Tests whether an id-expression's name matches one configured name or any name in a list. The
 * constructor used decides the mode: a non-null idExpNames array selects list matching, and
 * otherwise the single idExpName is used. Names are compared with the default-locale ICU Collator
 * against the name's raw source text, and non-id-expression nodes are logged as severe and
 * rejected.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTIdExpression
 */
public class IdExpressionNameRuleFilter extends AbstractRuleFilter {
	private String idExpName;
	private String [] idExpNames;
	private static final String SATISIFIES_FUNCTION_CALL_NAME = "satisfiesIdExpressionName"; //$NON-NLS-1$
	
	/**
	 * @param functionName
	 */
	public IdExpressionNameRuleFilter(String functionName, boolean inclusive){
		super(inclusive) ; 
		idExpName = functionName;
	}
	
	/**
	 * @param functionNames
	 */
	public IdExpressionNameRuleFilter(String [] functionNames, boolean inclusive){
		super(inclusive) ; 
		idExpNames = functionNames;
	}

	/**
	 * @param node
	 */
	
	public boolean satisfies(IASTNode node) {
		
		try
		{
			if(node instanceof IASTIdExpression)
			{
				IASTIdExpression idExp = (IASTIdExpression)node;
				if(idExpNames == null){
					// The raw signature is the text as written, so a qualified use such as `ns::f`
					// does not equal "f".
					return Collator.getInstance().equals(idExp.getName().getRawSignature(), idExpName);
				}
				else {
					String rawSignature = idExp.getName().getRawSignature();
					// Returns on the first match, so duplicates in the array are harmless; an
					// empty array matches nothing.
					for (int iCtr = 0; iCtr < idExpNames.length; iCtr++) {
						if (Collator.getInstance().equals(rawSignature, idExpNames[iCtr])) {
							return true;
						}
					}
					return false;
				}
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
