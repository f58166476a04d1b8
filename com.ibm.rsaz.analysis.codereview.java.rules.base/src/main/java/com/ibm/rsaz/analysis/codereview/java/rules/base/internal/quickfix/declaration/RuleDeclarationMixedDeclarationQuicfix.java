package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.quickfix.declaration;

import com.ibm.rsaz.analysis.codereview.java.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.core.AnalysisConstants;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick fix that splits a declaration with several variables into one declaration statement per
 * variable.
 */
public class RuleDeclarationMixedDeclarationQuicfix extends JavaCodeReviewQuickFix {

	private static final String SEMI_COLON = ";";
	private static final String EQUALS = " = ";
	
	/**
	 * Held as a field so the placeholder can replace this exact statement.
	 */
	private VariableDeclarationStatement varDecStateToReplace = null;
	
	@Override	
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange){
		 
		// We get the VariableDeclarationStatement = $1 $2 $3;
		this.varDecStateToReplace = null;
		
		if (theNode instanceof VariableDeclarationStatement){
			
			this.varDecStateToReplace = (VariableDeclarationStatement)theNode;
		}
		
		if (this.varDecStateToReplace != null){
			List<VariableDeclarationFragment> fStateList = varDecStateToReplace.fragments();
			StringBuffer replaceText = new StringBuffer();
			// An empty fragment list or an unresolved binding produces no edit, and the method
			// returns null.
			if (fStateList.size() > 0 && createReplaceString(fStateList, replaceText) != null){
				ASTNode enclosingClass  = getEnclosingClass(this.varDecStateToReplace);
				AST ast = (enclosingClass != null) ? enclosingClass.getAST() : this.varDecStateToReplace.getAST();
				ASTRewrite rewriter = ASTRewrite.create(ast);
				// All the split declarations go into a single placeholder, so the whole text
				// replaces the one original statement.
				ASTNode newVarDecStatement = rewriter.createStringPlaceholder(replaceText.toString(), ASTNode.VARIABLE_DECLARATION_STATEMENT);
				rewriter.replace(this.varDecStateToReplace, newVarDecStatement, null);
				
				TextEdit edits = new MultiTextEdit();
				edits.addChild(rewriter.rewriteAST(docToChange, null));			
				return edits;
			}
		}
		return null;
	}
	
	/**
	 * Creates the replace string that will be used to replace the 
	 * variable declaration statement. The string will be of the format:
	 * type1 var1 = exp1;
	 * type2 var2 = exp2;
	 * type3 var3 = exp3;
	 * or if no initializer
	 * type1 var1;
	 * type2 var2;
	 * type3 var3;
	 * 
	 * Where there can be multiple semi-colon separated type var = exp'nes.
	 * 
	 * @param fragList the fragments of the declaration statement
	 * @param replaceText the buffer the replacement text is appended to
	 * @return the filled buffer, or null if a fragment's binding cannot be resolved
	 */
	private StringBuffer createReplaceString(List<VariableDeclarationFragment> fragList, StringBuffer replaceText){
		Iterator<VariableDeclarationFragment> it = fragList.iterator();
		
		while (it.hasNext()){
			VariableDeclarationFragment vdFrag = it.next();
			String rightExp = null;

			if (vdFrag.getInitializer() != null){
				rightExp = this.getASTNodeAsString(vdFrag.getInitializer()); 
			}
			// Type and name come from the binding, so the type is its simple name and not the text
			// written in the source.
			IVariableBinding binding = vdFrag.resolveBinding();
			// A single unresolved fragment cancels the whole rewrite, leaving the buffer partly
			// filled and unused.
			if (binding == null){
				return null;
			}
			// For "int a = 1, b;" this gives "int a = 1;" and "int b;" on separate lines.
			replaceText.append(binding.getType().getName()).append(" ").append(binding.getName());
			if (rightExp != null)
				replaceText.append(EQUALS).append(rightExp);
			replaceText.append(SEMI_COLON);
			// The separator goes only between declarations, never after the last one.
			if (it.hasNext()){
				replaceText.append(AnalysisConstants.LINE_SEPARATOR);
			}
		}
		return replaceText;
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
	
}
