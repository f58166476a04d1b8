package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.quickfix.conditional;

import com.ibm.rsaz.analysis.codereview.java.quickfix.JavaCodeReviewQuickFix;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick fix that removes a leading prefix operator from an if condition and swaps the then and
 * else branches, keeping the original behaviour.
 */
public class RuleConditionalNegationIfConditionQuickFix extends JavaCodeReviewQuickFix {

	private PrefixExpression prExpr = null;
	
	@Override	
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange){
		// Cleared first so a node from an earlier call is never reused when the new node is not a
		// PrefixExpression.
		this.prExpr = null;
		if (theNode instanceof PrefixExpression) { 
			this.prExpr = (PrefixExpression)theNode;
		}
		if (prExpr != null){
			ASTNode enclosingClass = getEnclosingClass(prExpr);
			AST ast = (enclosingClass != null) ? enclosingClass.getAST() : prExpr.getAST();
			ASTRewrite rewriter = ASTRewrite.create(ast);
			
			// Walks up from the operator to the nearest if statement; the cast assumes the prefix
			// expression sits inside one.
			IfStatement theIf = (IfStatement)getEnclosingIfStatement(prExpr);
			Statement theThen = theIf.getThenStatement();
			Statement theElse = theIf.getElseStatement();
			
			// Both branches call reorderIfStatement with the same arguments apart from the flag,
			// which makes it wrap an else-if moved into the then slot in a block.
			if (theElse != null && theElse instanceof IfStatement){
				this.reorderIfStatement(rewriter, theIf, theThen, theElse, true);
			}else{
				this.reorderIfStatement(rewriter, theIf, theThen, theElse, false);
			}
			TextEdit edits = new MultiTextEdit();
			
			// All replacements are recorded on one rewriter, so they are turned into text in a
			// single rewriteAST call.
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
		while (currentNode != null && 
				currentNode.getNodeType() != ASTNode.TYPE_DECLARATION && 
				currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION)
		{
			currentNode = currentNode.getParent();
		}
		return currentNode;
	}	
	private ASTNode getEnclosingIfStatement(ASTNode node)
	{
		ASTNode currentNode = node;
		while (currentNode != null && 
				currentNode.getNodeType() != ASTNode.IF_STATEMENT)
		{
			currentNode = currentNode.getParent();
		}
		return currentNode;
	}
	
	private void reorderIfStatement(ASTRewrite rewriter, IfStatement theIf, Statement theThen, Statement theElse, boolean elseIsIf){
		String expStr = this.getASTNodeAsString(prExpr);
		// Drops only the first character, the one-character prefix operator; for "!ready" this
		// leaves "ready".
		expStr = expStr.substring(1, expStr.length());
		ASTNode newExpr =rewriter.createStringPlaceholder(expStr, ASTNode.EXPRESSION_STATEMENT);
		rewriter.replace(prExpr, newExpr, null);
				
		// Copy targets refer to the original branches, so the two replacements below swap them
		// without one overwriting the other.
		ASTNode newThen = rewriter.createCopyTarget(theElse);
		if (elseIsIf){
			Block thenBlock = rewriter.getAST().newBlock();
			thenBlock.statements().add(newThen);
			newThen = thenBlock;
		}
		rewriter.replace(theThen, newThen, null);
		
		ASTNode newElse = rewriter.createCopyTarget(theThen);
		rewriter.replace(theElse, newElse, null);
		
	}
	
}
