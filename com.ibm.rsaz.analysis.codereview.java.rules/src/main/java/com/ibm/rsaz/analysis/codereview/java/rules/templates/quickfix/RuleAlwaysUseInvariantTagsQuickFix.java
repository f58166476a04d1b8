package com.ibm.rsaz.analysis.codereview.java.rules.templates.quickfix;

import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * QuickFix: Replacing a java comment 
 * with an invariant tag inside of it.
 */
public class RuleAlwaysUseInvariantTagsQuickFix extends JavaCodeReviewQuickFix {

	private static final String ENTER_INVARIANT_CONDITION = "Enter Invariant Condition here";
	private static final String TYPE = "%0%";
	private static final String COMMENT_TERMINATOR = " */";
	private static final String INVARIANT;

	static {
		INVARIANT = 
			" *" + AnalysisConstants.LINE_SEPARATOR +
			" * @invariant " + TYPE + AnalysisConstants.LINE_SEPARATOR +
			COMMENT_TERMINATOR;
	}

	/**
	 * Fixes an incorrect java comment
	 * by appending invariant tags with
	 * an Enter Invariant here placeholder.
	 * After QuickFix is executed, Java comment will look like,
	 * <pre>
	 * 	/**
	 *     * @invariant Enter Invariant Condition here
	 *     *&#0047;
	 * </pre>
	 */
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
		ASTNode enclosingClass = ASTHelper.getEnclosingTypeDeclaration(theNode);
		AST ast = (enclosingClass != null) ? enclosingClass.getAST() : theNode.getAST();
		ASTRewrite rewriter = ASTRewrite.create(ast);		
		String newJavaDocStr = AnalysisCorePlugin.replace(getASTNodeAsString(theNode), COMMENT_TERMINATOR, INVARIANT).trim();
		newJavaDocStr = AnalysisCorePlugin.replace(newJavaDocStr, TYPE, ENTER_INVARIANT_CONDITION);
		// The node is swapped for a raw-text Javadoc placeholder, so the new text is inserted as
		// written without reformatting.
		rewriter.replace(theNode, rewriter.createStringPlaceholder(newJavaDocStr, ASTNode.JAVADOC), null);
		TextEdit edits = new MultiTextEdit();
		edits.addChild(rewriter.rewriteAST(docToChange, null));
		return edits;	
	}

}
