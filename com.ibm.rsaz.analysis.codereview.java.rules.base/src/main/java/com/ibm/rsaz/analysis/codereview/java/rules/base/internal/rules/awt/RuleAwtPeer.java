/*
 * Reports every use of types from java.awt.peer found in one compilation unit. It makes five
 * independent passes over node lists taken from the resource: method declarations, method
 * invocations filtered by declaring class, invocations on a receiver of a peer type, variable
 * declarations, and class instance creations. Each match is reported through
 * generateResultsForASTNode under the current history id. An invocation that matches both
 * invocation passes is reported once by each.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.awt;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * AWT - Peer Rule
 */
public class RuleAwtPeer extends AbstractCodeReviewRule
{

	/**
	 * The trailing dot makes this a package-prefix match: "java.awt.peer.ButtonPeer" matches,
	 * while a name such as "java.awt.peerless.X" does not.
	 */
	private static final String AWT_PEER = "java.awt.peer."; //$NON-NLS-1$

	/**
	 * A single static filter instance is shared by every analysis run.
	 */
	private static DeclaringClassRuleFilter miFilter =
		new DeclaringClassRuleFilter(AWT_PEER, true);

	@Override
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		List<ASTNode> list;
		Iterator<ASTNode> it;

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_DECLARATION);
		it = list.iterator();
		while (it.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) it.next();
			List<ASTNode> listtypes = ASTHelper.getTypeList(md);
			Iterator<ASTNode> itt = listtypes.iterator();
			while (itt.hasNext())
			{
				Type type = (Type) itt.next();
				String qualifiedType = ASTHelper.getDataType(type);
				// getDataType can yield null, so the prefix test is guarded.
				if (qualifiedType != null && qualifiedType.startsWith(AWT_PEER))
				{
					// This reports md once, on its first matching type.
					resource.generateResultsForASTNode(this, history.getHistoryId(),
						md);
					// Leaving the inner loop here keeps a method with several peer types down to
					// one result.
					break;
				}
			}
		}

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_INVOCATION);
		// satisfy narrows this list in place, since its result is ignored and the same list is
		// then reported, so only invocations passing the declaring-class filter remain.
		ASTHelper.satisfy(list, miFilter);
		resource.generateResultsForASTNodes(this, history.getHistoryId(), list);

		// The list is fetched again because the previous pass pruned its copy to filter matches.
		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_INVOCATION);
		it = list.iterator();
		while (it.hasNext())
		{
			MethodInvocation mi = (MethodInvocation) it.next();
			// Unqualified calls have no receiver expression, so this pass skips them; only the
			// filter pass above can report them.
			if (mi.getExpression() != null)
			{
				ITypeBinding binding = mi.getExpression().resolveTypeBinding();
				// An unresolved receiver type yields a null binding and is skipped rather than
				// reported.
				if ((binding != null)
					&& (binding.getQualifiedName().startsWith(AWT_PEER)))
				{
					resource.generateResultsForASTNode(this, history.getHistoryId(),
						mi);
				}
			}
		}

		list = ASTHelper.getVariableDeclarationList(resource.getResourceCompUnit());
		it = list.iterator();
		while (it.hasNext())
		{
			VariableDeclaration vd = (VariableDeclaration) it.next();
			IVariableBinding binding = vd.resolveBinding();
			// Matches on the qualified name of the variable's type.
			if ((binding != null)
				&& (binding.getType().getQualifiedName().startsWith(AWT_PEER)))
			{
				resource.generateResultsForASTNode(this, history.getHistoryId(), vd);
			}
		}

		list =
			resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.CLASS_INSTANCE_CREATION);
		it = list.iterator();
		while (it.hasNext())
		{
			ClassInstanceCreation cic = (ClassInstanceCreation) it.next();
			ITypeBinding binding = cic.resolveTypeBinding();
			// The binding here is the type of the created object, so "new java.awt.peer.X(...)"
			// matches by its qualified name.
			if ((binding != null)
				&& (binding.getQualifiedName().startsWith(AWT_PEER)))
			{
				resource.generateResultsForASTNode(this, history.getHistoryId(), cic);
			}

		}

	}

}
