/*
 * Reports data members that reuse a name declared earlier in the same class or struct. For each
 * class-level simple declaration kept by the filters, analyze walks the member declarations in
 * order. It collects the names of non-function declarators in a list for that class and reports
 * each later declarator whose name is already in the list. The list is rebuilt for every class, so
 * names are compared only within one class.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * This class implements the rule which detects fields of the same name in the same class
 *
 */
public class RuleDeclarationAvoidSameNamedFields extends AbstractAnalysisRule {

    /**
     * The node-type filter backs the IASTSimpleDeclaration cast in analyze. The class filter is
     * relied on for casting the decl specifier to IASTCompositeTypeSpecifier.
     */
    private static IRuleFilter[] classFilter = { new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
                                                 new ClassRuleFilter(true) };

    @Override
    public void analyze(AnalysisHistory history) {
	String historyId = history.getHistoryId();
	CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");

	// Only C++ resources are checked; any other type returns with no results.
	if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
	    return;

	//Identifying classes and structs
	List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
	ASTHelper.satisfy(classList, classFilter);
	Iterator<IASTNode> classIter = classList.iterator();

	while (classIter.hasNext()) {
	    IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)classIter.next();
	    IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
	    IASTDeclaration[] members = classSpecifier.getMembers();

	    // A fresh list per class, so a name repeated in two different classes is not reported.
	    List<String> list_field_names = new ArrayList<String>();

	    for (int i = 0;members.length > i;i++) {
		IASTDeclaration dec = members[i];
		// Only simple declarations are inspected; member function definitions and other member
		// kinds are skipped.
		if (dec instanceof IASTSimpleDeclaration) {
		    IASTDeclarator[] declarators = ((IASTSimpleDeclaration)dec).getDeclarators();
		    // Each declarator in one declaration counts on its own, so int x, x; is reported as
		    // well.
		    for(int jCtr = 0; jCtr<declarators.length; jCtr++) {
			if (!(declarators[jCtr] instanceof IASTFunctionDeclarator)) { //not function declarations or definitions
			    String name = declarators[jCtr].getName().toString();
			    // Unnamed bit-fields share the same empty name, so they are not compared.
			    if (name.length() == 0)
				continue;
			    // Example: members int a; int b, a; build the list [a, b], and the second a is
			    // reported. The first occurrence of a name is never reported, only each later one.
			    if (!list_field_names.contains(name))
				list_field_names.add(name);
			    else { //An equal member found so report this variable -- Note there may be "duplicate" results for each field subsequently
				resource.generateResultsForASTNode(this, historyId, declarators[jCtr]);
			    }
			}
		    }
		}
	    }
	}
    }
}
