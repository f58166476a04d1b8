package com.ibm.rsaz.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This class is a template class to check if all classes
 * have {@invariant ...} tag in them.
 *
 */
public class TemplateCheckInvariantTag extends AbstractCodeReviewRule {

    /** The Constant INVARIANT_TAG_TEXT. */
    private static final String INVARIANT_TAG_TEXT = "@invariant";

    /**
     * MODIFIER.
     */
    private static final String MODIFIER = "MODIFIER"; //$NON-NLS-1$

    /**
     * PUBLIC.
     */
    private static final String PUBLIC = "public"; //$NON-NLS-1$

    /**
     * PROTECTED.
     */
    private static final String PROTECTED = "protected"; //$NON-NLS-1$

    /**
     * PRIVATE.
     */
    private static final String PRIVATE = "private"; //$NON-NLS-1$

    /**
     * This is set of rule filter to be used based on visibility modifier.
     */
    private static final IRuleFilter[] MODIFIER_FILTERS = new IRuleFilter[] {
        /* Public */ new ModifierRuleFilter(ASTModifier.TYPE_PUBLIC, false),
        /* Private */ new ModifierRuleFilter(ASTModifier.TYPE_PRIVATE, false),
        /* Protected */ new ModifierRuleFilter(ASTModifier.TYPE_PROTECTED, false) };

    @Override
    public void analyze(AnalysisHistory history, CodeReviewResource resource) {
        String historyId = history.getHistoryId();
        CompilationUnit cu = resource.getResourceCompUnit();
        // The MODIFIER parameter selects which visibility to check; any value other than public,
        // protected or private falls through to the combined filter set.
        String modifierType = getParameter(MODIFIER).getValue();

        // check for the parameter value.
        int ruleFilterParam;
        if(PUBLIC.equals(modifierType)) {
            ruleFilterParam = 14;
        } else if(PROTECTED.equals(modifierType)) {
            ruleFilterParam = 15;
        } else if(PRIVATE.equals(modifierType)) {
            ruleFilterParam = 16;
        } else {
            // If it is neither of above ANY is used as parameter.
            ruleFilterParam = 9;
        }

        // Get List of AST Node which are of type Type Declaration.
        List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);

        // 9 is only the local marker for "any visibility"; it is never passed to
        // ModifierRuleFilter, the three filters in MODIFIER_FILTERS are used instead.
        if(ruleFilterParam == 9) {
            ASTHelper.satisfy(list, MODIFIER_FILTERS);
        } else {
            // The filter code must stay in step with MODIFIER_FILTERS: public 14, protected 15,
            // private 16.
            ASTHelper.satisfy(list, new ModifierRuleFilter(ruleFilterParam, true));
        }

        TypeDeclaration td;
        // The list holds only TYPE_DECLARATION nodes, so the cast to TypeDeclaration holds.
        for(Iterator<?> it = list.iterator(); it.hasNext();) {
            td = (TypeDeclaration)it.next();
            Javadoc doc = td.getJavadoc();
            if(doc != null) {
                List<?> tags = doc.tags();
                int index = 0;
                // Check for @invariant tag in Class JavaDoc.
                for(Iterator<?> it2= tags.iterator(); it2.hasNext();) {
                    TagElement te = (TagElement)it2.next();
                    String tagName = te.getTagName();
                    if(tagName != null) {
                        // Unlike the pre and post rules, this match is case-sensitive and an
                        // @invariant tag with no text still counts.
                        boolean isInvariannt = INVARIANT_TAG_TEXT.equals(tagName);
                        if(isInvariannt) {
                            ++index;
                        }
                    }
                }

                // The result is attached to the Javadoc node, not the class name, so it points at
                // the comment itself.
                if(index <= 0) {
                    resource.generateResultsForASTNode(this, historyId, doc);
                }
            }
        }
    }
}
