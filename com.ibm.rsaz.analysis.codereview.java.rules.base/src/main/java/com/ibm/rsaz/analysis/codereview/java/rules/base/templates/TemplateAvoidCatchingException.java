package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Template rule: avoid handling the exception EXCEPTION.
 *  Bad:
 * <pre>
 * try {
 *     task.wait();
 * } catch (InterruptedException e_) {
 *     // Handle InterruptedException
 * }
 * </pre>
 */
public class TemplateAvoidCatchingException extends AbstractCodeReviewRule
{
	// Parameter variable names
	private static final String EXCEPTION = "EXCEPTION"; //$NON-NLS-1$

/**
 * Reports each catch clause whose declared exception type has exactly the qualified name given by
 * the EXCEPTION parameter.
 */
@Override
public void analyze(AnalysisHistory history, CodeReviewResource resource)
{

	//Get the rule parameter values
	String exception =  getParameter(EXCEPTION).getValue();		

	List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CATCH_CLAUSE);
	Iterator<ASTNode> it = list.iterator();
	while(it.hasNext()) {
		CatchClause cc = (CatchClause) it.next();
		SingleVariableDeclaration svd = cc.getException();
		ITypeBinding binding = svd.getType().resolveBinding();
		// Catch types that fail to resolve give a null binding and are skipped. A subclass of the
		// configured exception does not match, because only the exact qualified name is compared.
		if (binding != null && Collator.getInstance().equals(binding.getQualifiedName(), exception)) {
			// The result is attached to the exception declaration rather than to the whole catch
			// block.
			resource.generateResultsForASTNode(this, history.getHistoryId(), svd);
		}
	}

}// end template method
}// end class
