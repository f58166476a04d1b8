package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.portability;

import com.ibm.icu.lang.UCharacter;
import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * 
 * 
 *         Code review rule: Portability - Hard-coding a carriage return. A
 *         String literal containing a carriage-return (CR) or a line
 *         feed (LF) is found. Carriage-returns and line separators are
 *         operating system dependent.
 */
public class RulePortabilityLineSeparators extends AbstractCodeReviewRule {
	
	/**
	 * ESCAPE is a escape character.
	 */
	private static final char ESCAPE = '\\';
	/**
	 * CARRIAGE_RETURN is a escaped sequence of Carriage Return
	 */
	private static final String CARRIAGE_RETURN = "\\r"; //$NON-NLS-1$
	/**
	 * NEWLIINE is a escaped sequence of Line Feed
	 */
	private static final String NEWLIINE = "\\n"; //$NON-NLS-1$

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		// Every string literal in the compilation unit is checked, not only those passed to output
		// calls.
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.STRING_LITERAL);
		for (final Iterator<ASTNode> iterator = list.iterator(); iterator.hasNext();) {
			StringLiteral sl = (StringLiteral) iterator.next();
			String escaped = sl.getEscapedValue();
			// Only the first occurrence of each sequence is examined, and CR is checked only when
			// no "\n" text is present at all.
			int index = escaped.indexOf(NEWLIINE);
			if (index > -1) {
				// The count starts at the backslash of the match and walks left, so "\\n" (an
				// escaped backslash followed by n) gives 2 and is not reported, while "\n" gives
				// 1.
				int count = countEscapes(escaped, index);
			    // Odd count means the final backslash really starts an escape; for example a count
			    // of 3 means an escaped backslash followed by a real \n.
			    if (count / 2 * 2 != count) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), sl);
				}
			} else {
				index = escaped.indexOf(CARRIAGE_RETURN);
				if (index > -1) {
					int count = countEscapes(escaped, index);
				    if (count / 2 * 2 != count) {
						resource.generateResultsForASTNode(this, history.getHistoryId(), sl);
					}
				}
			}
		}
	}
	
	/**
	 * Count consecutive escapes going backwards from the 'index' in the source string  
	 * @param src
	 * @param index
	 * @return count
	 */
	private int countEscapes(String src, int index) {
		int count = 0;
		// The index >= 0 guard stops the walk at the start of the string; in practice the opening
		// quote of the escaped value ends it earlier.
		while (index >= 0 && UCharacter.codePointAt(src, index) == ESCAPE) {
			count++;
			index--;
		}
		return count;
	}
}
