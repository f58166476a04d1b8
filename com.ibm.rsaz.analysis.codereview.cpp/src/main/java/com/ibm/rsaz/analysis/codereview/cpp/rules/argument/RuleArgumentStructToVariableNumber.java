/*
 * Flags identifiers of class or struct type passed to functions that take a variable number of
 * arguments. Calls come from the unit's expressions; the called name is taken from a plain
 * identifier or a member access, RulesHelper decides whether that function takes varargs, and each
 * offending argument is reported on its own name node.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * 
 * Whenever a function is called with a variable number of 
 * parameters the only parameters that can be passed are 
 * primitive types (short, int, char, long, double etc.). If
 * parameters of struct type are passed a flag will be set.
 *
 */
public class RuleArgumentStructToVariableNumber extends AbstractAnalysisRule
{
	private static ASTNodeTypeRuleFilter fcallRuleFilter;
	
	static
	{
		// Built once for the class and shared by every analyze run; it keeps only function call
		// expressions.
		fcallRuleFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, fcallRuleFilter);
		
		for(Iterator<IASTNode> it = list.iterator(); it.hasNext(); )
		{
			IASTFunctionCallExpression fcall = (IASTFunctionCallExpression) it.next();
			
			IASTExpression fNexp = fcall.getFunctionNameExpression();
			
			IASTName fName = null;
			
			// Covers f(...) and obj.f(...) or p->f(...); any other callee form leaves fName null
			// and the call is skipped.
			if(fNexp instanceof IASTIdExpression)
			{
				fName = ((IASTIdExpression) fNexp).getName();
			}
			else if (fNexp instanceof IASTFieldReference)
			{
				fName = ((IASTFieldReference) fNexp).getFieldName();
			}
			
			if(fName != null && RulesHelper.functionTakesVarArgs(fName))
			{
				IASTExpression[] argList = RulesHelper.getArgumentListForFunctionCall(fcall);
				for(int iCtr = 0; iCtr < argList.length; iCtr++)
				{
					// Only bare identifiers are checked, so &s, s.member or a cast of s never
					// reach the type test.
					if(argList[iCtr] instanceof IASTIdExpression)
					{
						IASTName vName = ((IASTIdExpression) argList[iCtr]).getName();
						if(RulesHelper.nameIsTypeClass(resource, vName) || RulesHelper.nameIsTypeStruct(resource, vName))
						{
							// Reported on the argument's name rather than on the call, so two
							// struct arguments in one call give two results.
							resource.generateResultsForASTNode(this, history.getHistoryId(), vName);
						}
					}
				}
			}
		}
	}

}
