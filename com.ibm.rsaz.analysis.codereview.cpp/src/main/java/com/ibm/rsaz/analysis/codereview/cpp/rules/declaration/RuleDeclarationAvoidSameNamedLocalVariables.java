/*
 * Reports a variable name declared more than once within one function definition. For each
 * function definition, analyze gathers the declarations beneath it and adds the raw name of each
 * non-function declarator to a set. A failed add means the name was already seen in that function,
 * so that name node is reported. The set is shared across the loop and cleared after each
 * function, so names never carry over between functions. Block scope is not considered, so the
 * same name in two sibling blocks is also reported.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

public class RuleDeclarationAvoidSameNamedLocalVariables extends AbstractAnalysisRule {

    private static ASTNodeTypeRuleFilter fdFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);

    @Override
    public void analyze(AnalysisHistory history) {
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");

        if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
            return;

        // iterate through function definition
        List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        // The filter keeps only function definitions, so each node in the loop below is one
        // function whose declarations are collected.
        ASTHelper.satisfy(list, fdFilter);

        // The initial capacity of 4 is only a sizing hint; the set grows as needed.
        Set<String> usedVariables = new HashSet<String>(4); //Interim processing only
        // iterate through declarations within all 'decl's
        List<IASTNode> declarations = null;
        IASTDeclarator[] declarators = null;
        String tempName = null;


        for (IASTNode node : list) {
            declarations = resource.getTypedNodeList(node, CodeReviewVisitor.TYPE_IASTDeclaration);
            for (IASTNode declaration : declarations) {
                if (declaration instanceof IASTSimpleDeclaration) {
                    declarators = ((IASTSimpleDeclaration) declaration).getDeclarators();
                    for (int i = 0; i < declarators.length; i++) {
                        if (!(declarators[i] instanceof IASTFunctionDeclarator)) { //not function declarations or definitions
                            // The raw signature is the name text as written in the source, and it
                            // is the key for comparison.
                            tempName = declarators[i].getName().getRawSignature();
                            // The length test runs first, so empty names are never added and
                            // unnamed declarators are not flagged against each other. Example: int
                            // i; ... int i; fails the second add and reports the second i.
                            if (tempName.length() != 0 && usedVariables.add(tempName) == false) {
                                //A used variable has been identified
                                resource.generateResultsForASTNode(this, historyId, declarators[i].getName());
                            }
                        }
                    }
                }
            }
            // Clearing after each function is what keeps the comparison per function.
            usedVariables.clear();
        }
    }
}
