package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * This class is used to filter out function calls that do not match the specified function name
 *  Sample: 
 *  FunctionCallNameRuleFilter filter = new FunctionCallNameRuleFilter(functionName, checkComments);
 *  filter.satisfies(node);
 *
 */
public class FunctionCallNameRuleFilter extends AbstractRuleFilter 
{
	/**
	 * Single-name mode. If functionCallNames is set, it always wins.
	 */
	private String functionCallName;
	private String[] functionCallNames;
	//Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_FUNCTION_CALL_NAME = "satisfiesFunctionName";

	/**
	 * @param functionName
	 * @param checkComments
	 */
	public FunctionCallNameRuleFilter(String functionName, boolean checkComments)
	{
		super (checkComments);
		functionCallName = functionName;
	}

	public FunctionCallNameRuleFilter(String[] functionNames, boolean checkComments)
	{
		super(checkComments);
		functionCallNames = functionNames;
	}

	/**
	 * @param node to be filtered
	 * @return true if the current node matches the specified function call, false otherwise.
	 */	
	@Override
	public boolean satisfies(IASTNode node) 
	{
		try
		{
			if (node instanceof IASTFunctionCallExpression)
			{
				IASTFunctionCallExpression fcall = (IASTFunctionCallExpression)node;
				if (functionCallNames == null)
				{
					// Compares the whole raw text of the callee expression, so obj.f(), p->f() and
					// ns::f() do not match "f".
					return Collator.getInstance().equals(fcall.getFunctionNameExpression().getRawSignature(), functionCallName);
				}
				else
				{
					// Read once before the loop; an empty array matches nothing.
					String rawSignature = fcall.getFunctionNameExpression().getRawSignature();
					for (int iCtr = 0; iCtr < functionCallNames.length; iCtr++)
					{
						if (Collator.getInstance().equals(rawSignature, functionCallNames[iCtr]))
						{
							return true;
						}
					}
					return false;
				}
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_FUNCTION_CALL_NAME, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			return false;
		}
		return false;
	} 
}
