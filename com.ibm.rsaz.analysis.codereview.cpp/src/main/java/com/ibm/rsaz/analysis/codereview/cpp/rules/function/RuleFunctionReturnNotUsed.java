/*
 * Reports calls to functions defined in the same compilation unit, as selected by the filter
 * array, whose result is discarded because the call stands alone as a statement. It works in two
 * passes over nodes taken from the shared CodeReviewResource. The first pass records the binding
 * of each selected definition's name. The second walks all function-call expressions and matches
 * their callee bindings against that list.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.DestructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.VoidReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * <p>
 * This rule flags non-void functions that return a value, but the return value is not used.
 * </p>
 */
public class RuleFunctionReturnNotUsed extends AbstractAnalysisRule
{
	/** List of filters to apply to nodes returned by the default filter */
	private static IRuleFilter[] defaultNodeFilters = new IRuleFilter[] {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
																	  new DestructorFunctionDefinitionRuleFilter(false),
																	  new ConstructorFunctionDefinitionRuleFilter(false),
																	  new VoidReturnTypeRuleFilter(false)
																   	 };
	/**
	 * Applied to the expression list of the second pass, this keeps only function-call
	 * expressions, which the cast in that loop relies on.
	 */
	private static ASTNodeTypeRuleFilter fncCallFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	
	
	public void analyze(AnalysisHistory history) {
		IASTFunctionDefinition currentfunc = null;
		List<IASTNode> nodesToUse = null;
		IASTFunctionCallExpression fcall = null;
		IASTName name = null;
		// Holds the bindings of the selected definitions; lookups use List.contains, so each call
		// costs a linear scan, and duplicate entries do no harm.
		List<IBinding> nonvoidfuncs = new ArrayList<IBinding>(10);
		
		Iterator<IASTNode> iter;
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		nodesToUse = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(nodesToUse, defaultNodeFilters);
		
		//gather up all non-void functions
		iter = nodesToUse.iterator();
		while (iter.hasNext()) {
			currentfunc = (IASTFunctionDefinition) iter.next();
			name = currentfunc.getDeclarator().getName();
			// The binding is stored rather than the name text, so a call matches only when its
			// name resolves to the same function, not merely to the same spelling.
			nonvoidfuncs.add(name.resolveBinding());
		}
		nodesToUse = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(nodesToUse,fncCallFilter);
		iter = nodesToUse.iterator();
		while (iter.hasNext()) {
			IBinding b = null;
			fcall = (IASTFunctionCallExpression) iter.next();
			IASTExpression funcNameExp = fcall.getFunctionNameExpression();
			// Only callees written as a plain name resolve here; member calls such as `obj.f()` or
			// calls through any other expression leave b null and are never reported.
			if (funcNameExp instanceof IASTIdExpression) {
				name = ((IASTIdExpression) funcNameExp).getName();
				b = name.resolveBinding();
			}
			
			if ((b != null) && (nonvoidfuncs.contains(b))) {
				//only generate result if its parent is an expression statement
				if (fcall.getParent() instanceof IASTExpressionStatement) {
					codeReviewResource.generateResultsForASTNode(this, history.getHistoryId(), fcall);
				}
			}
		}
	}
}
