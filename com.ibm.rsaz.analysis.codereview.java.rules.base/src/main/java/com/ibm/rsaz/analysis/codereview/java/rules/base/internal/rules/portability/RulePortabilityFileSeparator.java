package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.portability;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * 
 *         Code review rule: Portability - Reports string literals containing
 *         '/' or '\' that are used when constructing a java.io.File. File
 *         separators written this way depend on the current OS, whereas
 *         File.separator is platform independent.
 */

public class RulePortabilityFileSeparator extends AbstractCodeReviewRule {
	
	/**
	 * Both separators are matched against the escaped source text, so BACKSLASH finds the
	 * backslash of any escape sequence, not only a path separator.
	 */
	private static final String BACKSLASH = "\\";
	private static final String SLASH = "/";
	/**
	 * The name of class.
	 */
	private static final String FILE = "java.io.File"; //$NON-NLS-1$
	
	/**
	 * SPECIAL is a string that contains special characters,
	 * BACKSPACE, TAB, NEWLINE, FORM FEED, CARRIAGE RETURN, 
	 * DOUBLE QUOTE, SINGLE QUOTE.
	 * If SPECIAL contains a given literal value, then this literal is not checked.
	 */
	private static final String SPECIAL = "\b\t\n\f\r\"'"; //$NON-NLS-1$

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// Only constructor calls are examined; literals passed to File methods or built elsewhere
		// are not reported.
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CLASS_INSTANCE_CREATION);
		for (final Iterator<ASTNode> iterator = list.iterator(); iterator.hasNext();) {			
			ClassInstanceCreation cic = (ClassInstanceCreation) iterator.next();
		    ITypeBinding binding = cic.resolveTypeBinding();
		    if (binding != null) {
				// The binding resolves to the created type itself, so subclasses of File do not
				// match.
				if (Collator.getInstance().equals(FILE, binding.getQualifiedName())) {
					// Every string literal under the creation node is collected, including
					// literals nested in argument expressions such as concatenations or method
					// calls.
					List<ASTNode> slList = resource.getTypedNodeList(cic, ASTNode.STRING_LITERAL);
					for (final Iterator<ASTNode> literalIterator = slList.iterator(); literalIterator.hasNext();) {
						StringLiteral sl = (StringLiteral) literalIterator.next();
						String escaped = sl.getEscapedValue();
						// A literal whose value is one of the control or quote characters is
						// skipped, so new File("\n") is not reported even though its escaped form
						// holds a backslash.
						if (!isSpecial(sl.getLiteralValue())) {				
							if (escaped.indexOf(SLASH) != -1 || escaped.indexOf(BACKSLASH) != -1) {
								resource.generateResultsForASTNode(this, history.getHistoryId(), sl);
							}
						}

					}
				}
			}
		}
		
	}
	
	/**
	 * Check whether 'src' is contained in 'SPECIAL'.
	 * @param src
	 * @return true if 'src' is contained in 'SPECIAL'.
	 */
	private boolean isSpecial(String src) {
		// indexOf checks for a substring, so an empty literal returns 0 and counts as special, and
		// so does any run of consecutive characters from SPECIAL such as "\r\n".
		if (SPECIAL.indexOf(src) != -1) {
			return true;
		}
		return false;
	}
}
