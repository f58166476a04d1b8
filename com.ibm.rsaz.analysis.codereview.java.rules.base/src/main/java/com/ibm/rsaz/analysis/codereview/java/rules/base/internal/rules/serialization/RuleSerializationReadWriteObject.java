/*
 * Reports readObject and writeObject methods in serializable types by filtering in two stages.
 * analyze first narrows all type declarations of the compilation unit with TDFILTERS. For each
 * remaining type it then fetches the method declarations twice: once narrowed by MD1FILTERS for
 * readObject, once by MD2FILTERS for writeObject. A candidate is reported only when the resolved
 * type of its single parameter has the qualified name of the matching object stream class, and the
 * marker goes on the method name.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.serialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * 
 *         Code review rule: Serialization - Reports the readObject(ObjectInputStream)
 *         and writeObject(ObjectOutputStream) methods declared in Serializable
 *         or Externalizable classes.
 */

public class RuleSerializationReadWriteObject extends AbstractCodeReviewRule {
	private static final String OBJECT_OUTPUT_STREAM = "java.io.ObjectOutputStream"; //$NON-NLS-1$
	private static final String OBJECT_INPUT_STREAM = "java.io.ObjectInputStream"; //$NON-NLS-1$
	private static final String WRITE_OBJECT = "writeObject";
	private static final String VOID = "void";
	
	// readObject
	private static final String READ_OBJECT = "readObject";
	private static final String[] INTERFACE_NAMES = new String[] {
		"java.io.Serializable", //$NON-NLS-1$
		"java.io.Externalizable" //$NON-NLS-1$
	};
	private static IRuleFilter[] TDFILTERS = {
            new ImplementedInterfaceRuleFilter(INTERFACE_NAMES, true)
	};
	// Method declaration filters for readObject and writeObject
    private static IRuleFilter[] MD1FILTERS = {
            new MethodNameRuleFilter(READ_OBJECT, true),
            new ReturnTypeRuleFilter(VOID, true),
            new ParameterCountRuleFilter(1, true),
            new ModifierRuleFilter(ASTModifier.TYPE_PRIVATE, false)
    };
    /**
     * Same shape as MD1FILTERS except for the method name, so the two loops below differ only in
     * that name and in the expected stream type.
     */
    private static IRuleFilter[] MD2FILTERS = {
        new MethodNameRuleFilter(WRITE_OBJECT, true),
        new ReturnTypeRuleFilter(VOID, true),
        new ParameterCountRuleFilter(1, true),
        new ModifierRuleFilter(ASTModifier.TYPE_PRIVATE, false)
    };
    
	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		ASTHelper.satisfy(list, TDFILTERS);
		
		for (Iterator<ASTNode> typeIterator = list.iterator(); typeIterator.hasNext();) {
			TypeDeclaration td = (TypeDeclaration)typeIterator.next();
			// Only TYPE_DECLARATION nodes reach this loop, so anonymous class bodies are never
			// examined by this rule.
			List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(mdList, MD1FILTERS);
			for (Iterator<ASTNode> readIterator = mdList.iterator(); readIterator.hasNext();) {
				MethodDeclaration md = (MethodDeclaration)readIterator.next();
				// The cast and get(0) rely on the parameter-count filter having kept only
				// one-parameter methods; resolveBinding returns null when the AST was built
				// without bindings, hence the null check.
				IVariableBinding variableBinding = ((SingleVariableDeclaration)md.parameters().get(0)).resolveBinding();
				// Collator.getInstance() uses the default locale and its equals compares by
				// collation; a readObject(java.io.InputStream), for example, fails this test and
				// is not reported.
				if (variableBinding != null && 
						Collator.getInstance().equals(OBJECT_INPUT_STREAM, variableBinding.getType().getQualifiedName())) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
				}
			}
			// The method list is fetched again because the earlier list was narrowed in place to
			// readObject candidates; reusing it would find no writeObject methods.
			mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(mdList, MD2FILTERS);
			for (Iterator<ASTNode> writeIterator = mdList.iterator(); writeIterator.hasNext();) {
				MethodDeclaration md = (MethodDeclaration)writeIterator.next();
				IVariableBinding variableBinding = ((SingleVariableDeclaration)md.parameters().get(0)).resolveBinding();
				if (variableBinding != null && 
						Collator.getInstance().equals(OBJECT_OUTPUT_STREAM, variableBinding.getType().getQualifiedName())) {
					resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
				}
			}
		}
	}	
}
