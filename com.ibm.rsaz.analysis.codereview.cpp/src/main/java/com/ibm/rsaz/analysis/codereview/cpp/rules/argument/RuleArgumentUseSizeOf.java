/*
 * Flags malloc and realloc calls cast to a type whose argument holds no sizeof of that same type.
 * Calls come from the unit's expressions; those without a surrounding cast, or whose argument
 * holds a matching sizeof, are removed from the list, and what remains is reported in one batch.
 * The argument check descends through argument lists and one level of binary expressions,
 * comparing the text inside sizeof( ) with the cast's type text.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTypeIdExpression;

/**
 * 
 * User should use sizeof(type) statements when allocating space
 * for type in malloc and realloc, not just the size itself.
 * This rule looks for these cases
 *
 */
public class RuleArgumentUseSizeOf extends AbstractAnalysisRule
{
	private static final String[] FUNCTION_CALL_NAMES = {"malloc", "realloc"};
	private static final String OPEN_BRACKET = "(";
	private static final String SIZE_OF = "sizeof";
	
	private static IRuleFilter[] fncCalls = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true),
		new FunctionCallNameRuleFilter(FUNCTION_CALL_NAMES, true)};
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, fncCalls);
		
		for(Iterator<IASTNode> it = list.iterator(); it.hasNext(); )
		{
			IASTFunctionCallExpression fcall = (IASTFunctionCallExpression) it.next();
			// A call with no cast around it is removed too, so uncast calls are never reported.
			if(fcall.getParent() instanceof IASTCastExpression)
			{
				String type = getTypeBeingCast((IASTCastExpression) fcall.getParent());
				IASTExpression parameterExpression = RulesHelper.getParameterExpression(fcall);
				if(parameterExpressionHasSizeOfType(parameterExpression, type))
				{
					// Removing through the iterator keeps the loop valid and leaves only offending
					// calls for the batch report below.
					it.remove();
				}
			}
			else
				it.remove();
		}
		
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}
	
	private String getTypeBeingCast(IASTCastExpression castExp)
	{
		 // Only the decl specifier's text is taken, so for (int *)malloc(...) the type is int
		 // without the pointer part.
		 return castExp.getTypeId().getDeclSpecifier().getRawSignature();
	}
	
	private boolean parameterExpressionHasSizeOfType(IASTExpression parameterExpression, String type)
	{
		// realloc's two arguments arrive as a list, and a match in any element is enough.
		if(parameterExpression instanceof IASTExpressionList)
		{
			IASTExpression[] expressions = ((IASTExpressionList) parameterExpression).getExpressions();
			for(int iCtr = 0; iCtr < expressions.length; iCtr++)
			{
				if(parameterExpressionHasSizeOfType(expressions[iCtr], type))
				{
					return true;
				}
			}
			return false;
		}
		else if(parameterExpression instanceof IASTBinaryExpression)
		{
			return binaryExpressionHasSizeOfType((IASTBinaryExpression) parameterExpression, type);
		}
		else if(parameterExpression instanceof IASTTypeIdExpression)
		{
			return typeIDexpressionHasSizeOfType(parameterExpression, type);
		}
		else
			return false;
	}
	
	/**
	 * Only the two direct operands are tested, so sizeof(int) * n matches but sizeof(int) * n * 2,
	 * grouped as (sizeof(int) * n) * 2, does not.
	 */
	private boolean binaryExpressionHasSizeOfType(IASTBinaryExpression expression, String type)
	{
		IASTExpression operand = expression.getOperand1();
		if(typeIDexpressionHasSizeOfType(operand, type))
		{
			return true;
		}
		
		operand = expression.getOperand2();
		return typeIDexpressionHasSizeOfType(operand, type);
	}
	
	private boolean typeIDexpressionHasSizeOfType(IASTExpression parameterExpression, String type)
	{
		if(!(parameterExpression instanceof IASTTypeIdExpression))
			return false;
		
		// The text must start exactly with sizeof(, so sizeof (int) with a space is not matched.
		if(!parameterExpression.getRawSignature().startsWith(SIZE_OF + OPEN_BRACKET))
			return false;
		
		String arg = parameterExpression.getRawSignature();
		// For sizeof(struct node) the text after the first bracket is struct node), the last ) is
		// cut and the rest trimmed, leaving struct node to compare with the cast's type.
		arg = arg.substring(RulesHelper.stringIndexOf(arg, OPEN_BRACKET, 0)+1);//first char after bracket.
		//drop the closing bracket to get the parameter
		int closeIndex = arg.lastIndexOf(')');
		if(closeIndex >= 0)
			arg = arg.substring(0, closeIndex).trim();
		// The strings are compared with Collator.equals under the default locale's collation
		// rather than with String.equals.
		Collator coll = Collator.getInstance();
		//If the parameter used in sizeof is equal to the type being casted.
		if(coll.equals(arg, type))
		{
			return true;
		}
		
		return false;
	}

}
