package com.ibm.rsaz.analysis.codereview.cpp.rules.readability;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTForStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IProblemBinding;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorChainInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;

/**
 * Readability rule:
 * Avoid using comma operator
 */
public class RuleReadabilityAvoidCommaOperator extends AbstractAnalysisRule {

	private static ASTNodeTypeRuleFilter expListFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTExpressionList, true);
	private static ASTNodeTypeRuleFilter funcDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDeclarator, true);

	/**
	 * Built lazily on the first cast that needs it and then kept on the instance, so a later run
	 * on another resource sees the earlier names unless this is reset.
	 */
	private Set<String> funcNames = null;
	
	/**
	 * Run the underlying rule.
	 * 
	 * @param history analysis context
	 * 
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		
		// Get a list of all 'IASTExpressionList' elements in the resource and run the
		// 'ASTNodeTypeRuleFilter' filter over it
		List<IASTNode> elList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(elList, expListFilter);

		// Get a list of all 'IASTFunctionDeclarator' elements in the resource and run the
		// 'ASTNodeTypeRuleFilter' filter over it
		List<IASTNode> funcDecList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclarator);
		ASTHelper.satisfy(funcDecList, funcDecFilter);
		
		Iterator<IASTNode> it = elList.iterator();
		while (it.hasNext()) {
			IASTExpressionList expList = (IASTExpressionList) it.next();
			
			// If the comma operator belongs to a function call, a new expression,
			// a constructor initializer, a constructor chain initializer
			// or a 'for' statement, then don't generate the result.
			IASTNode parent = expList.getParent();
			// Commas inside call arguments, new expressions and constructor initializers separate
			// arguments rather than acting as operators, so those lists are dropped before
			// reporting.
			if (parent instanceof IASTFunctionCallExpression || 
					parent instanceof ICPPASTNewExpression ||
					parent instanceof ICPPASTConstructorInitializer ||
					parent instanceof ICPPASTConstructorChainInitializer ||
					belongsToForExpression(expList, funcDecList, resource)) {
				// Removing through the iterator leaves elList holding only the lists to report,
				// which are passed on in one call below.
				it.remove();
				continue;
			}
		}
		
		// generate results for the filtered nodes
		resource.generateResultsForASTNodes(this, history.getHistoryId(), elList);
	}

	// Returns true if the <code>IASTExpressionList</code> is the part of a <code>IASTForStatement</code>
	// or if it is a part of macro call where the macro definition is not visible.
	private boolean belongsToForExpression(IASTExpressionList expList, List<IASTNode> fList, CodeReviewResource resource) {
		
		// Walk up the AST from the expression list. If any of the nodes are of type
		// 'COMPOUND_STATEMENT' or 'EXPRESSION_STATEMENT', then remember the last node of that type.
		// This will be used later.
		IASTNode parent = expList.getParent();
		// Holds the highest compound or expression statement seen so far, so a 'for' whose body
		// contains the list can be told apart from one whose header contains it.
		IASTNode tempNode = null;

		// Go up in AST till you find:
		// 1) function definition, 
		// 2) cast expression
		// 3) null parent.
		// So, you can find out that the expression list belongs to any macro call,
		// which is opaque.
		while (!(parent instanceof IASTFunctionDefinition) && !(parent instanceof IASTCastExpression) && parent != null) {
			if (parent instanceof IASTForStatement) {
				
				// If a 'for' statement is detected return true,
				// unless the remembered node is the body of the 'for' statement.
				IASTForStatement forStmt = (IASTForStatement)parent;
				// When the list sits in the for header the last remembered node is not the body,
				// so it is exempt; inside the body it is still reported.
				if (forStmt.getBody() != tempNode) {
					return true;
				} else {
					return false;
				}
			}
			if (parent instanceof IASTCompoundStatement || parent instanceof IASTExpressionStatement) {
				tempNode = parent;
			}
			parent = parent.getParent();
		}
		
		// If it is a cast expression.
		// Then get the cast expression type and see if it is a type problem binding.
		// If so then get the name associated with it and look it up in the Function Names table.
		if (parent instanceof IASTCastExpression) {
			IType type = ((IASTCastExpression)parent).getExpressionType();
			// A problem binding means the cast type did not resolve; the name is treated as a call
			// if some function declarator in the resource has that name.
			if (type instanceof IProblemBinding) {
				// The name table is filled only once, on first need.
				if (funcNames == null)
					fillFuncNames(resource);
				
				IProblemBinding pb = (IProblemBinding)type;
				IASTName name = (IASTName)pb.getASTNode();
				// With a null name the method falls through and returns false, so the list is
				// reported.
				if (name != null)
					return funcNames.contains(name.toString());
			} else if ( type instanceof IFunctionType)
				return true;
		}
		return false;
	}

	// Fill the FuncNames table.
	private void fillFuncNames(CodeReviewResource resource) {
		
		// Get all the function declarations
		List<IASTNode> funcDecList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclarator);
		ASTHelper.satisfy(funcDecList, funcDecFilter);
		
		// Sized to the number of declarators, which bounds the count of distinct names.
		funcNames = new HashSet<String>(funcDecList.size());
		
		Iterator<IASTNode> iterator = funcDecList.iterator();
		while (iterator.hasNext()) {
			IASTFunctionDeclarator fDec = (IASTFunctionDeclarator) iterator.next();
			IASTName name = fDec.getName();
			if (name != null) {
				funcNames.add(name.toString());
			}
		}
	}
}
