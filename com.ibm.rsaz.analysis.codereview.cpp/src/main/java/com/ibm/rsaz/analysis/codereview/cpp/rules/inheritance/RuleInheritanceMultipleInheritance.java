/*
 * Reports C++ classes that list more than one base class. analyze runs only for C++ resources. It
 * keeps the declarations of the compilation unit that pass the simple-declaration and class
 * filters. It then counts each class's base specifiers and reports the class name when there are
 * at least two.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.inheritance;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * This class implements the CodeReview Inheritance Rule - Multiple Inheritance
 * for C++ 
 * 
 * Reports classes that derive from more than one base class.
 * 
 */
public class RuleInheritanceMultipleInheritance extends AbstractAnalysisRule {
    //declare filter
    private static IRuleFilter[] classFilter = 
                                        {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
                                        new ClassRuleFilter(true)
                                        };
    
    /**
     * run RuleInheritanceMultipleInheritance
     */
    public void analyze(AnalysisHistory history) {
        CodeReviewResource resource = (CodeReviewResource)(getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource")); //$NON-NLS-1$
        // Other resource types produce no results at all.
        if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE){
            List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
            // The cast to ICPPASTCompositeTypeSpecifier a few lines down depends on this filtering
            // leaving only class declarations.
            ASTHelper.satisfy(classList, classFilter);
            for(Iterator<IASTNode> it = classList.iterator(); it.hasNext();){
                IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
                ICPPASTCompositeTypeSpecifier classSpec = 
                    (ICPPASTCompositeTypeSpecifier) sDec.getDeclSpecifier();
                ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] baseSpec = classSpec.getBaseSpecifiers();
                // "class C : public A, private B" has two specifiers and is reported. A class with
                // one or no base is not.
                if(baseSpec.length > 1){
                    // The result goes on the class name, not on the base list.
                    resource.generateResultsForASTNode(this, history.getHistoryId(), classSpec.getName());
                }
            }
        }
    }
}
