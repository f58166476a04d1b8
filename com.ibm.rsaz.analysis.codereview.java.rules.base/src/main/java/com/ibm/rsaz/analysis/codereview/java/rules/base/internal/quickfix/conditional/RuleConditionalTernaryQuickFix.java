/*
 * Rewrites a flagged if-else into one statement that uses the conditional operator. The handler
 * reduces each branch to a single statement, then builds replacement text in one of three ways:
 * identical branches, assignments or returns. The text goes in as a string placeholder through an
 * ASTRewrite, and that rewrite yields the returned edit. The field ifStatement holds the node for
 * the current call only and is reset at its start.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.quickfix.conditional;

import com.ibm.rsaz.analysis.codereview.java.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.codereview.java.rules.base.Messages;

import java.text.Collator;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class RuleConditionalTernaryQuickFix extends JavaCodeReviewQuickFix {

	/**
	 * Argument 0 is the left-hand side, 4 the operator, 1 the condition, 2 the then value and 3
	 * the else value; then "x = a" and else "x = b" under condition c give "x = ( c ) ? a : b;".
	 */
	private static final String RuleConditionalTernaryQuickFix_Frag1 = "{0} {4} ( {1} ) ? {2} : {3};"; //$NON-NLS-1$;;
	private static final String RuleConditionalTernaryQuickFix_Frag2 = "return ( {0} ) ? {1} : {2};"; //$NON-NLS-1$;;
	/**
	 * The quoted braces come out as literal braces, so the bound text becomes a block with the
	 * statement tab-indented on its own line.
	 */
	private static final String RuleConditionalTernaryQuickFix_Frag3 = "'{'\n\t{0}\n'}'"; //$NON-NLS-1$;;

	private IfStatement ifStatement = null;

	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange){
		this.ifStatement = null;
		if (theNode instanceof IfStatement) {
			this.ifStatement = (IfStatement)theNode;
		}
		if (ifStatement != null){
			ASTNode enclosingClass = getEnclosingClass(ifStatement);
			// The AST of the enclosing type is used when one is found; otherwise the if
			// statement's own AST is used.
			AST ast = (enclosingClass != null) ? enclosingClass.getAST() : ifStatement.getAST();
			ASTRewrite rewriter = ASTRewrite.create(ast);

			Expression ifCondition = ifStatement.getExpression();
			
			// A block branch is reduced to its first statement, so any later statements in that
			// block take no part in the comparison or the replacement.
			Statement thenStatement = (ifStatement.getThenStatement() instanceof Block ? (Statement)((Block)ifStatement.getThenStatement()).statements().get(0) : ifStatement.getThenStatement());
			Statement elseStatement = (ifStatement.getElseStatement() instanceof Block ? (Statement)((Block)ifStatement.getElseStatement()).statements().get(0) : ifStatement.getElseStatement());
			
			String replaceString = null;
			boolean isAssign = false;
			
			// When both branches render to the same text under the default Collator, the condition
			// is dropped and that statement is kept once.
			if (Collator.getInstance().equals(this.getASTNodeAsString(thenStatement), this.getASTNodeAsString(elseStatement))){
				if (thenStatement instanceof ExpressionStatement){
					isAssign = true;
				}
				replaceString = this.getASTNodeAsString(thenStatement);
			}else if (thenStatement instanceof ExpressionStatement){
				ExpressionStatement thenExp = (ExpressionStatement) thenStatement;
				ExpressionStatement elseExp = (ExpressionStatement) elseStatement;
				
				// This path casts both branches to assignments, so each expression statement must
				// wrap an Assignment.
				Assignment thenAssign = (Assignment)thenExp.getExpression();
				Assignment elseAssign = (Assignment)elseExp.getExpression();
				
				// Both values share the then branch's left-hand side and operator; the else
				// branch's left-hand side is not read.
				replaceString = Messages.bind(RuleConditionalTernaryQuickFix_Frag1, new Object[] { this.getASTNodeAsString(thenAssign.getLeftHandSide()),
						this.getASTNodeAsString(ifCondition),
						this.getASTNodeAsString(thenAssign.getRightHandSide()),
						this.getASTNodeAsString(elseAssign.getRightHandSide()),
						thenAssign.getOperator().toString()});
				isAssign = true;
			}else if (thenStatement instanceof ReturnStatement){
				ReturnStatement thenReturn = (ReturnStatement)thenStatement;
				ReturnStatement elseReturn = (ReturnStatement)elseStatement;
				
				replaceString = Messages.bind(RuleConditionalTernaryQuickFix_Frag2, new Object[] { this.getASTNodeAsString(ifCondition),
						this.getASTNodeAsString(thenReturn.getExpression()),
						this.getASTNodeAsString(elseReturn.getExpression())});
				isAssign = false;
			}
			
			ASTNode newNode = null;
			// An if whose parent is an IfStatement sits in an else slot.
			if (ifStatement.getParent() instanceof IfStatement){
				// we are in an if else if construct - we must have a block
				String replaceString2 = Messages.bind(RuleConditionalTernaryQuickFix_Frag3, new Object[] { replaceString });
				newNode = rewriter.createStringPlaceholder(replaceString2.toString(), ASTNode.BLOCK);				
			}else{
				newNode = (isAssign ? rewriter.createStringPlaceholder(replaceString.toString(), ASTNode.ASSIGNMENT) :
					rewriter.createStringPlaceholder(replaceString.toString(), ASTNode.RETURN_STATEMENT));
			}
			
			// The whole if statement, condition and both branches, is swapped for the placeholder.
			rewriter.replace(ifStatement, newNode, null);			

			TextEdit edits = new MultiTextEdit();

			edits.addChild(rewriter.rewriteAST(docToChange, null));			
			return edits;
		}
		return null;
	}

	/**
	 * Gets the enclosing class of the specified ASTNode, or the potentially 
	 * immediate anonymous class declaration. If the specified node doesn't have a 
	 * type declaration or anonymous class declaration,null is returned.
	 * 
	 * @param node The node to find an enclosing class for.
	 * @return ASTNode the enclosing class, or null.
	 */
	private ASTNode getEnclosingClass(ASTNode node)
	{
		ASTNode currentNode = node;
		// Because the walk stops at the first type or anonymous class, a node nested in an
		// anonymous class resolves to that inner class.
		while (currentNode != null && 
				currentNode.getNodeType() != ASTNode.TYPE_DECLARATION && 
				currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION)
		{
			currentNode = currentNode.getParent();
		}
		return currentNode;
	}	
	
	
}
