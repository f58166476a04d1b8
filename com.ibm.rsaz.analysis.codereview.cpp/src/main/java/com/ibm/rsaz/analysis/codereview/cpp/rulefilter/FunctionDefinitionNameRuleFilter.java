package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * This class can be used to filter out function definitions that do not match the
 * specified function name.
 * Sample:
 * IASTNode, Function Definition.
 * FunctionDefinitionNameRuleFilter filter = new FunctionDefinitionNameRuleFilter(name, ignoreClassName, checkComments);
 * if (filter.satisfies(node))... etc.
 *
 */
public class FunctionDefinitionNameRuleFilter extends AbstractRuleFilter 
{
    //The function definition name.
	private String functionName;
	
	//Array of function names. If this is not null, it will be searched instead of
	//the function name string.
	private String[] functionNames;
	
	//Boolean to indicate whether to ignore class names for methods defined outside
	//of their classes.
	private boolean ignoreClassName;
	
	//Separator between the class name and the method name.
	private static final String SEMICOLON = ":";
	
	//Name reported in the error log when satisfies(IASTNode) is given an unexpected node type.
	private static final String SATISIFIES_FUNCTION_NAME = "satisfiesFunctionName";
	
	/**
	 * Constructor
	 * @param functionName
	 * @param ignoreClassName If this is true, then the name will be stripped of
	 *                        any class name. ie class::method() would be check
	 *                        as simply method.
	 *                        NOTE: This can be used to pick up definitions for
	 *                        full specialization templates as well.
	 * @param checkComments
	 */
	public FunctionDefinitionNameRuleFilter(String functionName, boolean ignoreClassName, boolean checkComments)
	{
		super (checkComments);
		this.functionName = functionName;
		this.ignoreClassName = ignoreClassName;
	}
	
	/**
	 * Constructor
	 * @param functionNames
	 * @param ignoreClassName
	 * @param checkComments
	 */
	public FunctionDefinitionNameRuleFilter(String[] functionNames, boolean ignoreClassName, boolean checkComments)
	{
		super(checkComments);
		this.functionNames = functionNames;
		this.ignoreClassName = ignoreClassName;
	}
	
	/**
	 * @param node to be filtered
	 * @return true if the current node matches the specified function definition, false otherwise.
	 */
	@Override
	public boolean satisfies(IASTNode node) 
	{
		try
		{
			if (node instanceof IASTFunctionDefinition)
			{
				IASTFunctionDefinition fdef = (IASTFunctionDefinition)node;
				if (functionNames == null)
				{
					// Raw text, so whitespace such as "A :: f" would survive into the comparison
					// after stripping and leave " f".
					String name = fdef.getDeclarator().getName().getRawSignature();
					if (ignoreClassName && RulesHelper.stringIndexOf(name, SEMICOLON, 0) != -1)
					{
						name = name.substring(name.lastIndexOf(SEMICOLON) + 1);
					}
					
					// functionName comes first, so a null name reaches the Collator instead of
					// dereferencing; whether that throws depends on Collator.
					return Collator.getInstance().equals(functionName, name);
				}
				else
				{
					// Each pass recomputes the same stripped name from the node; the node's name
					// does not depend on iCtr.
					for (int iCtr = 0; iCtr < functionNames.length; ++iCtr)
					{
						String name = fdef.getDeclarator().getName().getRawSignature();
						if (ignoreClassName && RulesHelper.stringIndexOf(name, SEMICOLON, 0) != -1)
						{
							name = name.substring(name.lastIndexOf(SEMICOLON) + 1);
						}
						if (Collator.getInstance().equals(functionNames[iCtr], name))
						{
							return true;
						}
					}
					return false;
				}
			}
			else
			{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISIFIES_FUNCTION_NAME, node.getClass().getName()}));
			}
		}
		catch (NullPointerException npe)
		{
			// A definition without a declarator or name counts as a non-match.
			return false;
		}
		return false;
	}
}
