package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.quickfix.declaration;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.java.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.codereview.java.rules.base.Messages;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick fix that moves a string literal into a private static final field and replaces every equal
 * literal in the enclosing type with the field name.
 */
public class RuleDeclarationDeclareConstantsQuickfix extends JavaCodeReviewQuickFix {

	private static final String FRAG1 = "private static final String {0} = {1}; //$NON-NLS-1$"; //$NON-NLS-1$
	
	private static final String CONSTANT = "CONSTANT";
	
	private StringLiteral toRemove = null;
	
	@Override 
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
		/* 
		 * 1. get all of the string literals that match 
		 *    so compile a list 
		 * 2. add the declaration to the enclosing type
		 * 3. place the declaration at the top of the class
		 * 4. replace all (list of) string literals with simple name
		 */
		this.toRemove = null;
		// Any other node type leaves toRemove null, and the later calls depend on it being set.
		if (theNode.getNodeType() == ASTNode.STRING_LITERAL){
			this.toRemove = (StringLiteral)theNode;
		}
		
		// get our enclosing type
		ASTNode enclosingClass = getEnclosingClass(this.toRemove);
		if (enclosingClass == null){
			return null;
		}
		// Literals are collected before the dialog opens, so a cancelled dialog still performs the
		// search and then returns null.
		List<StringLiteral> toReplace = getAllStringLiteralsToReplace(enclosingClass);
		
		InputDialog dlg = new InputDialog(Display.getDefault().getActiveShell(), Messages.DIALOG_TITLE_RULE_DECLARATION_CONSTANT_QUICKFIX,
				Messages.DIALOG_MESSAGE_RULE_DECLARATION_CONSTANT_QUICKFIX, 
				CONSTANT, null);
		int returnCode = dlg.open();
		if (returnCode == Window.OK){
			String fieldIdentifier = CONSTANT;
			String theValue = dlg.getValue();
			// An empty or null entry falls back to the default name CONSTANT.
			if (theValue != null && !Collator.getInstance().equals("", theValue)){
				fieldIdentifier = theValue;
			}
			// Create the field declaration
			// need to determine unique field identifier
			// Iterate over all of the enclosing class declarations
			List<ASTNode> bodyDec = (enclosingClass.getNodeType() == ASTNode.TYPE_DECLARATION ? ((TypeDeclaration)enclosingClass).bodyDeclarations() :
				((AnonymousClassDeclaration)enclosingClass).bodyDeclarations());
				
			// The name is made unique among the fields already declared directly in the enclosing
			// type.
			fieldIdentifier = this.getUniqueFieldIdentifier(fieldIdentifier, bodyDec);
					
			// The escaped value keeps the quotes and escapes as in the source, so the initializer
			// is a valid literal.
			String replaceString = Messages.bind(FRAG1, new Object[] { fieldIdentifier, this.toRemove.getEscapedValue() } );
			ChildListPropertyDescriptor descriptor = (enclosingClass.getNodeType() == ASTNode.TYPE_DECLARATION ? TypeDeclaration.BODY_DECLARATIONS_PROPERTY :
						AnonymousClassDeclaration.BODY_DECLARATIONS_PROPERTY); 
			
			AST ast = enclosingClass.getAST();
			ASTRewrite rewriter = ASTRewrite.create(ast);
			
			ASTNode fieldDecl = rewriter.createStringPlaceholder(replaceString, ASTNode.FIELD_DECLARATION);
            ListRewrite lrw = rewriter.getListRewrite(enclosingClass, descriptor);
            // The new field becomes the first body declaration of the type.
            lrw.insertFirst(fieldDecl, null);
            for (StringLiteral node : toReplace){
            	rewriter.replace(node, ast.newSimpleName(fieldIdentifier), null);	
            }
            TextEdit edits = new MultiTextEdit();
            edits.addChild(rewriter.rewriteAST(docToChange, null));			
            return edits;			
		}
		return null;
	}
	
	/**
	 * Collects all string literals within the specified node whose escaped 
	 * value matches that of the literal being replaced.
	 * 
	 * @param type The node to search for matching string literals.
	 * @return List the matching string literals.
	 */
	private List<StringLiteral> getAllStringLiteralsToReplace(ASTNode type)
	{
		CodeReviewVisitor visitor = new CodeReviewVisitor(ASTNode.STRING_LITERAL);
		type.accept(visitor);
		
		List<ASTNode> strLiterals = visitor.getAstNodeList();
		List<StringLiteral> toReturn = new ArrayList<StringLiteral>(3);
		String escapedValueToRemove = this.toRemove.getEscapedValue();
		for (ASTNode node : strLiterals){
			StringLiteral current = (StringLiteral) node;
			// Compares the escaped source form, so literals that escape the same text differently
			// are not matched.
			if (Collator.getInstance().equals(current.getEscapedValue(), escapedValueToRemove)){
				toReturn.add(current);
			}
		}
		return toReturn;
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

	/**
	 * Appends an increasing number to the base name until it no longer matches an existing field;
	 * if CONSTANT and CONSTANT1 exist, the result is CONSTANT2.
	 */
	private String getUniqueFieldIdentifier(String fieldIdentifier, List<ASTNode> bodyDec){

		String baseName = fieldIdentifier;
		List<String> vdfList = new ArrayList<String>(10);
		
		for (ASTNode node : bodyDec){
			if (node instanceof FieldDeclaration) {
				
				List<VariableDeclarationFragment> varFrag = ((FieldDeclaration) node)
				.fragments();
				for (VariableDeclarationFragment vdf : varFrag) {
					String name = vdf.getName().getIdentifier();
					// Only names starting with the requested identifier can collide with it or
					// with its numbered forms.
					if (name.startsWith(fieldIdentifier)){
						vdfList.add(name);
					}
				}
			}
		}
		StringBuffer result = new StringBuffer(fieldIdentifier);
		boolean incremented = true;
		int size = vdfList.size();
		int inc = 1;
		// A clash restarts the scan from the beginning of the list with the new candidate, since
		// an earlier name may match it.
		while (incremented){
			int index = 0;
			for (String name : vdfList){
				if (Collator.getInstance().equals(result.toString(), name)){
					// The counter is formatted with the default ICU number format, so separators
					// depend on the locale for large values.
					result = new StringBuffer(baseName).append(NumberFormat.getNumberInstance().format(inc));
					inc++;
					incremented = true;
					break;
				}
				if (size == ++index){
					incremented = false;
					break;
				}
			}
			// With no candidate names the inner loop never runs and index stays 0, so this ends
			// the loop at once.
			if (size == index){
				incremented = false;
			}
		}
		return result.toString();
	}
	
}
