package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTWhileStatement;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Reports every array subscript whose index is a plain variable that no enclosing if, for or while
 * condition mentions.
 */
public class RuleArgumentIndexCheckBounds extends AbstractAnalysisRule {
	
	// filters for array subscript expressions and identifier expressions
	private static ASTNodeTypeRuleFilter arraySubscriptExp = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTArraySubscriptExpression, true);
	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);

	@SuppressWarnings("unchecked")
	@Override
	public void analyze(AnalysisHistory history) {
		// get the current cpp code review resource
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		// get a list of all expression nodes in the current compilation unit
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, arraySubscriptExp);
		
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			IASTArraySubscriptExpression arraySub = (IASTArraySubscriptExpression)it.next();
			// if the array index used in the subscript has a bounds check before use, ignore it
			if(parentChecksIndexValue(resource, arraySub)) {
				// Removing through the iterator keeps the list valid while it is walked; whatever
				// remains is reported.
				it.remove();
			}
		}
		// generate the results for the ast nodes that made it through the filter
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
	}
	
	private boolean parentChecksIndexValue(CodeReviewResource resource, IASTArraySubscriptExpression arraySub) {
		IASTExpression subscriptExpression = arraySub.getSubscriptExpression();
		IASTName IndexVarName = null;
		if(subscriptExpression instanceof IASTIdExpression) {
			// get the name of the variable that is used as the index
			IndexVarName = ((IASTIdExpression)subscriptExpression).getName();
		}
		else {
			// Only a bare variable index is checked; literals and compound index expressions are
			// treated as checked and never reported.
			return true;
		}
		
		// iterate over each parent node until the top level parent
		IASTNode parent = arraySub.getParent();
		while(parent != null) {
			if(parent instanceof IASTCompoundStatement) {
				// A block is judged by the statement that owns it, so a body under an if, for or
				// while counts as guarded by that statement's condition.
				if(conditionExpressionContainsIndexVar(resource, parent.getParent(), IndexVarName)) {
					return true;
				}
			}
			else if((parent instanceof IASTIfStatement) || (parent instanceof IASTForStatement) || (parent instanceof IASTWhileStatement)) {
				// Reached when the subscript sits directly in the statement, such as in its
				// condition or as an unbraced body.
				if(conditionExpressionContainsIndexVar(resource, parent, IndexVarName)) {
					return true;
				}
			}
			// The walk goes all the way up, so a check in any outer condition suppresses the
			// report, not only the nearest one.
			parent = parent.getParent();
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private boolean conditionExpressionContainsIndexVar(CodeReviewResource resource, IASTNode parent, IASTName index) {
		IASTExpression conditionExpression = null;
		// a function definition has no condition to check
		if(parent instanceof IASTFunctionDefinition) {
			// A block owned by a function definition ends the search at that level without a
			// match.
			return false;
		}
		if (parent instanceof IASTIfStatement) {
			conditionExpression = ((IASTIfStatement)parent).getConditionExpression();
		}
		else if (parent instanceof IASTForStatement) {
			conditionExpression = ((IASTForStatement)parent).getConditionExpression();
		}
		else if (parent instanceof IASTWhileStatement) {
			conditionExpression = ((IASTWhileStatement)parent).getCondition();
		}
		if(conditionExpression == null){
			// Also covers statements with no condition, such as for(;;), and any owner that is not
			// if, for or while.
			return false;
		}
		else {
			// get all the id expressions within the condition expression
			List<IASTNode> list = resource.getTypedNodeList(conditionExpression, CodeReviewVisitor.TYPE_IASTExpression);
			ASTHelper.satisfy(list, idExpFilter);
			Iterator<IASTNode> it = list.iterator();
			while(it.hasNext()) {
				IASTIdExpression id = (IASTIdExpression)it.next();
				IBinding binding = id.getName().resolveBinding();
				// check the name of the expression with the index of the array subscript expression
				if(binding != null && (binding.equals(index.resolveBinding()))) {
					return true;
				}
			}
			return false;
		}
	}
}
