/*
 * Flags primitive casts that narrow: the cast's target type ranks below the expression's type in
 * the fixed order of precision. Casts applied directly to a number literal are skipped, and casts
 * involving any non-primitive type are ignored.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.casting;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Primitive Downcast Rule
 */
public class RuleCastingPrimitives extends AbstractCodeReviewRule
{
	private static final String TYPE_DOUBLE = "double"; //$NON-NLS-1$
	private static final String TYPE_FLOAT = "float"; //$NON-NLS-1$
	private static final String TYPE_LONG = "long"; //$NON-NLS-1$
	private static final String TYPE_INT = "int"; //$NON-NLS-1$
	private static final String TYPE_SHORT = "short"; //$NON-NLS-1$
	private static final String TYPE_CHAR = "char"; //$NON-NLS-1$
	private static final String TYPE_BYTE = "byte"; //$NON-NLS-1$
	private static final String TYPE_BOOLEAN = "boolean"; //$NON-NLS-1$

	@Override
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		List<ASTNode> list;
		Iterator<ASTNode> it;

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.CAST_EXPRESSION);
		it = list.iterator();
		while (it.hasNext())
		{
			CastExpression cast = (CastExpression) it.next();
			Expression e =cast.getExpression();
			// Only NumberLiteral operands are exempt, so (byte) 5 is skipped. A character literal
			// is not a NumberLiteral, so (byte) 'a' is still checked.
			if (e instanceof NumberLiteral)
			{
				continue;
			}
			ITypeBinding typeBinding = cast.getType().resolveBinding();
			if (typeBinding != null && typeBinding.isPrimitive())
			{

				ITypeBinding exprTypeBinding = cast.getExpression().resolveTypeBinding();
				// Both sides must resolve to primitives; boxing casts like (int) someInteger drop
				// out here.
				if (exprTypeBinding != null && exprTypeBinding.isPrimitive())
				{
					// For example, (int) aLong gives 3 < 4 and is reported; (long) anInt gives 4 <
					// 3 and is not. Char ranks below short, so (char) aShort is reported but
					// (short) aChar is not.
					if (precision(typeBinding) < precision(exprTypeBinding))
					{
						resource.generateResultsForASTNode(this, history.getHistoryId(), cast);
					}
				}
			}

		}
	}

	/**
	 * Ranks primitives by simple name in the order byte 0, char 1, short 2, int 3, long 4, float
	 * 5, double 6, boolean 7. Callers only compare ranks, so just the relative order matters.
	 */
	private int precision(ITypeBinding binding) 
	{
		if (Collator.getInstance().equals(TYPE_BYTE, binding.getName()))
		{
			return 0;
		}
		else if (Collator.getInstance().equals(TYPE_CHAR, binding.getName()))
		{
			return 1;
		}
		else if (Collator.getInstance().equals(TYPE_SHORT, binding.getName()))
		{
			return 2;
		}
		else if (Collator.getInstance().equals(TYPE_INT, binding.getName()))
		{
			return 3;
		}
		else if (Collator.getInstance().equals(TYPE_LONG, binding.getName()))
		{
			return 4;
		}
		else if (Collator.getInstance().equals(TYPE_FLOAT, binding.getName()))
		{
			return 5;
		}
		else if (Collator.getInstance().equals(TYPE_DOUBLE, binding.getName()))
		{
			return 6;
		}
		else if (Collator.getInstance().equals(TYPE_BOOLEAN, binding.getName()))
		{
			return 7;
		}
		// Any other primitive name, such as void, has no rank and raises
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
}
