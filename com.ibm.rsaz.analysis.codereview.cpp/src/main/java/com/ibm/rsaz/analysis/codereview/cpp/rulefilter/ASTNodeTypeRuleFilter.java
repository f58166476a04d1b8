package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Matches a node whose IASTNodeTypes id equals one configured type, or any of several. Which
 * constructor was used decides the mode: a non-null statementTypes array always wins over
 * statementType.
 */
public class ASTNodeTypeRuleFilter extends AbstractRuleFilter 
{
	//The statement type we're looking for.
	private int statementType;
	
	//Array of possible statement types to look for.
	private int[] statementTypes;
	
	/**
	 * Constructor.
	 * 
	 * @param statementType 
	 * @param checkComments
	 */
	public ASTNodeTypeRuleFilter(int statementType, boolean checkComments)
	{
		super(checkComments);
		this.statementType = statementType;
	}
	
	/**
	 * Constructor.
	 * @param statementTypes
	 * @param checkComments
	 */
	public ASTNodeTypeRuleFilter(int[] statementTypes, boolean checkComments)
	{
		super (checkComments);
		this.statementTypes = statementTypes;
	}
	
	/** 
	 * @param node
	 * @return true if the given statement type matches the statement type specified for this filter, false otherwise.
	 */
	@Override
	public boolean satisfies(IASTNode node)
	{
		try
		{
			// Single-type mode. An empty array is not null, so it takes the loop branch and never
			// matches.
			if (statementTypes == null)
			{
				if (IASTNodeTypes.getNodeID(node) == statementType)
				{
					return true;
				}
			}
			else
			{
				// The id is computed once, outside the loop, so a node is looked up only once
				// however many types are listed.
				int id = IASTNodeTypes.getNodeID(node);
				for (int iCtr = 0; iCtr < statementTypes.length; ++iCtr)
				{
					if (id == statementTypes[iCtr])
					{
						return true;
					}
				}
			}
		}
		catch (NullPointerException npe)
		{
			// A null node, or a failure inside getNodeID, counts as no match rather than an error.
			return false;
		}
		return false;
	}
}
