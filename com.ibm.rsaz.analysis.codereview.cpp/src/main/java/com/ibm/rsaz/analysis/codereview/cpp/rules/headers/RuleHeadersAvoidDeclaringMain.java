/*
 * Reports every function declarator whose name is main, in any letter case, when it is declared in
 * a file whose extension is exactly "h". analyze reads the resource for the current history, keeps
 * only the simple declarations of its compilation unit, and checks each declarator of those that
 * lie in a header. nodeIsInHeaderFile decides header membership from the node's file location
 * alone.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.headers;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Header Rule - AvoidDeclaringMain
 * Reports declarations of function main in header files
 * 
 */
public class RuleHeadersAvoidDeclaringMain extends AbstractAnalysisRule {
	//constants
    private static final String HEADER_EXT = "h"; //$NON-NLS-1$
    /**
     * Compared with equalsIgnoreCase, so "Main" or "MAIN" also match.
     */
    private static final String MAIN = "main"; //$NON-NLS-1$
    // declare filters
    private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);

    /**
     * run Header Rule
     */
    public void analyze(AnalysisHistory history) {
        // Read once so the same id serves both the resource lookup and each reported result.
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) (getProvider().getProperty(historyId, "codereview.cpp.resource")); //$NON-NLS-1$
        List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        // The list is narrowed in place, which is what lets each node be cast to
        // IASTSimpleDeclaration below.
        ASTHelper.satisfy(list, simpleDecFilter); // find all simple declarations
        for (IASTNode node : list) {
            IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) node;
            // check to see if simple decl is part of a header
            if (nodeIsInHeaderFile(sDec)) {
                // One declaration can hold several declarators, as in "int main(), x;", so each is
                // checked on its own.
                IASTDeclarator[] declarators = sDec.getDeclarators(); // get
                                                                        // all
                                                                        // declarators
                for (int iCtr = 0; iCtr < declarators.length; iCtr++) { // walk
                                                                        // declarators
                    // check to see if declarator is actually a function
                    // declarator
                    if (declarators[iCtr] instanceof IASTFunctionDeclarator) {
                        // Only function declarators reach here, so a variable named main is never
                        // reported.
                        IASTName function_name = declarators[iCtr].getName();
                        String function_name_string = function_name.toString();
                        if (function_name_string.equalsIgnoreCase(MAIN)) {
                            // The result is attached to the name node rather than the whole
                            // declaration, so it points at the identifier.
                            resource.generateResultsForASTNode(this, historyId, function_name);
                        }
                    }
                } // end decl walk
            } // end headerfile if
        } // end simple decl walk
    }

    /**
     * Returns false when the node has no file location, such as a node with no source position.
     */
    private boolean nodeIsInHeaderFile(final IASTNode node) {
        boolean rc = false;
        IASTFileLocation loc = node.getFileLocation();
        if (loc != null) {
            String s = loc.getFileName();
            // Keeps the text after the last dot: "src/foo.h" gives "h" and matches, while
            // "foo.hpp" gives "hpp" and does not. With no dot, lastIndexOf gives -1, so the whole
            // file name is compared.
            s = s.substring(s.lastIndexOf('.') + 1);
            rc = (Collator.getInstance().equals(s, HEADER_EXT));
        }
        return (rc);
    }
}
