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
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TagElement;

/**
 * This template rule is an extension of {@link AbstractCodeReviewRule}<br>
 * This class checks if there is {@post ...} tag
 * is present in all required methods.
 *
 */
public class TemplateCheckPostTag extends AbstractCodeReviewRule {

    /** Post Tag Text. */
    private static final String POST_TAG_TEXT = "@post"; //$NON-NLS-1$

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
        // An unrecognised or empty MODIFIER value means all three visibilities are checked through
        // MODIFIER_FILTERS.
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

        // Get List of AST Node which are of type Method Declaration.
        List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);

        // 9 is a local marker only and must not be given to ModifierRuleFilter; codes are public
        // 14, protected 15, private 16.
        if(ruleFilterParam == 9) {
            ASTHelper.satisfy(list, MODIFIER_FILTERS);
        } else {
            ASTHelper.satisfy(list, new ModifierRuleFilter(ruleFilterParam, true));
        }

        MethodDeclaration md;
        // The list holds only METHOD_DECLARATION nodes, so the cast to MethodDeclaration holds.
        for(Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
            md = (MethodDeclaration)it.next();
            // Fetch JavaDoc node from method declaration node.
            Javadoc docNode = md.getJavadoc();

            if(docNode != null) {
                List<?> listOfTags = docNode.tags();
                int validReturnTagCount = 0;
                for(Iterator<?> it2 = listOfTags.iterator(); it2.hasNext();) {
                    TagElement tag = (TagElement)it2.next();
                    String tagName = tag.getTagName();
                    if(tagName != null) {
                        // Matching ignores case, so @Post or @POST also counts.
                        if(tagName.equalsIgnoreCase(POST_TAG_TEXT)) {
                            // A bare @post with no following text is not counted, so a method
                            // whose only @post is empty is still reported.
                            if( !tag.fragments().isEmpty()) {
                                ++validReturnTagCount;
                            }
                        }
                    }
                }

                // The result is attached to the Javadoc node rather than to the method name.
                if(validReturnTagCount <= 0) {
                    resource.generateResultsForASTNode(this, historyId, docNode);
                }
            }
        }
    }
}
