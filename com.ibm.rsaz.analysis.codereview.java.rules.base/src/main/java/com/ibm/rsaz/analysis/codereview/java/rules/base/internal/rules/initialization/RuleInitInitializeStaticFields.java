/*
 * Reports each field fragment that has no initializer, among the field declarations kept by the
 * filter built from ASTModifier.TYPE_STATIC. Type declarations come from the compilation unit, and
 * their field declarations are gathered and passed through the filter. The fragments of each
 * remaining declaration are then checked one by one, so for int a, b = 1; only a is reported.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleInitInitializeStaticFields extends AbstractCodeReviewRule {

    /**
     * Built once and shared by all instances; it is the only criterion applied to the field list.
     */
    private static ModifierRuleFilter fdFilter = new ModifierRuleFilter(ASTModifier.TYPE_STATIC, true);
    

    // @see com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory, com.ibm.rsaz.analysis.codereview.java.CodeReviewResource)
    public void analyze(AnalysisHistory history, CodeReviewResource resource) {
    	List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
		ASTNode.TYPE_DECLARATION);
            
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
            TypeDeclaration td = (TypeDeclaration) it.next();

            List<ASTNode> list2 = resource.getTypedNodeList(td,
            ASTNode.FIELD_DECLARATION, true, false);
            
            // Must run before the loop below, which reads list2 directly.
            ASTHelper.satisfy(list2, fdFilter);
            
            for (Iterator<ASTNode> it2 = list2.iterator(); it2.hasNext();) {
				FieldDeclaration fd = (FieldDeclaration) it2.next();
				
				for (Iterator<?> fdfrags = fd.fragments().iterator(); fdfrags.hasNext();) {
                    VariableDeclarationFragment vds = (VariableDeclarationFragment) fdfrags.next();
                    // The check is getInitializer returning null, meaning the declarator has no =
                    // part; a value assigned later, for example in a static block, does not count
                    // as an initializer.
                    if (vds.getInitializer() == null)
                        resource.generateResultsForASTNode(this, history.getHistoryId(), vds);
				}
            }
        }
    }
}
