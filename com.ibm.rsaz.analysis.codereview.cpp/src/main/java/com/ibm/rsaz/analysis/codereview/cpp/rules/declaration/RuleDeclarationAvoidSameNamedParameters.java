/*
 * Reports a parameter whose name repeats an earlier parameter name of the same function
 * definition. For each function definition, analyze takes the parameter declarations beneath it
 * and records their names in order of appearance. It reports each parameter declaration whose name
 * is already recorded.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;

public class RuleDeclarationAvoidSameNamedParameters extends AbstractAnalysisRule {

    /**
     * A single node-type filter; the cast to IASTFunctionDefinition in analyze relies on it.
     */
    private static IRuleFilter[] fnc = { new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true) };

    @Override
    public void analyze(AnalysisHistory history) {
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");

        if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
            return;

        // get functions
        List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        ASTHelper.satisfy(list, fnc);
        Iterator<IASTNode> func_iter = list.iterator();

        while(func_iter.hasNext()){
            IASTFunctionDefinition currentfunc = (IASTFunctionDefinition)func_iter.next();

            // get parameters
            List<IASTNode> list_parameter = resource.getTypedNodeList(currentfunc, CodeReviewVisitor.TYPE_IASTParameterDeclaration);

            // Rebuilt for each function, so the same name in two functions is never compared.
            List<String> list_names = new ArrayList<String>();

            Iterator<IASTNode> iter = list_parameter.iterator();

            while(iter.hasNext()) {
                Object o = iter.next();
                if (!(o instanceof IASTFunctionDeclarator)) {
                    IASTParameterDeclaration param = (IASTParameterDeclaration)o;
                    IASTDeclarator dec = param.getDeclarator();
                    // Example: f(int a, int b, int a) builds [a, b] and reports the third
                    // parameter; the first a is not reported.
                    String name = dec.getName().toString();
                    // Unnamed parameters share the same empty name, so they are not compared.
                    if (name.length() == 0)
                        continue;
                    if (!list_names.contains(name))
                        list_names.add(name);
                    else { //An equal parameter found so report this variable -- Note there may be "duplicate" results for each field subsequently
                        // The whole parameter declaration, type included, is reported rather than
                        // just its name.
                        resource.generateResultsForASTNode(this, historyId, param);
                    }
                }
            }
        }
    }
}
