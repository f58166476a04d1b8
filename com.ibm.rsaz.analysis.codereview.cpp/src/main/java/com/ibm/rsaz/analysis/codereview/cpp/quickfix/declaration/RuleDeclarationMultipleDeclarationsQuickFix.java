/*
 * Quick fix for a flagged simple declaration. fixCodeReviewResult returns an empty MultiTextEdit
 * when the node is an IASTSimpleDeclaration and null for any other node, so the document text is
 * left as it was.
 */
package com.ibm.rsaz.analysis.codereview.cpp.quickfix.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.quickfix.CppCodeReviewQuickFix;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class RuleDeclarationMultipleDeclarationsQuickFix extends CppCodeReviewQuickFix{
	
	private IASTSimpleDeclaration sd; 

	public TextEdit fixCodeReviewResult(IASTNode node, IDocument docToChange)
	{
	    // Reset on every call so a declaration kept from an earlier call is never reused.
	    sd = null;
	    if(node instanceof IASTSimpleDeclaration)
	    {
	    	sd = (IASTSimpleDeclaration)node;
	    }
		if (sd != null)
		{
			MultiTextEdit edits = new MultiTextEdit();
			return edits;			
		}
		return null;
	}

}
