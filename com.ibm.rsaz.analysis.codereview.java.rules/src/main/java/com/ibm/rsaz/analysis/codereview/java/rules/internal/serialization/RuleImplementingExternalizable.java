/*
 * Reports classes that pass the java.io.Externalizable filter yet keep no method declaration after
 * a constructor filter and a zero-parameter filter. For each kept type, the method list is
 * narrowed twice in a row, and an empty result puts a marker on the class name.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.serialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleImplementingExternalizable extends AbstractCodeReviewRule  {

	private final static String INTERFACE = "java.io.Externalizable";     //$NON-NLS-1$

    private static final IRuleFilter filter_interface = new ImplementedInterfaceRuleFilter(INTERFACE, true);

    /**
     * Applied after the constructor filter, so only zero-argument constructors survive both
     * passes.
     */
    private static final IRuleFilter filter_method [] = {new ParameterCountRuleFilter(0, true), }; 
	

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {

		String history_id = history.getHistoryId();		

		List<ASTNode> listOfTypeDeclaration = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		ASTHelper.satisfy(listOfTypeDeclaration, filter_interface);
		// With no type left after the interface filter, nothing is reported.
		if (listOfTypeDeclaration.size() > 0 ) {
			SimpleName class_name = null;
			Iterator<ASTNode> typeIterator = listOfTypeDeclaration.iterator();
			while(typeIterator.hasNext()) {
				TypeDeclaration td = (TypeDeclaration) typeIterator.next();
				class_name = td.getName();
				List<ASTNode> list_method = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
				// ConstructorRuleFilter takes td, so a new one is built for each type instead of
				// being held in a static field.
				ASTHelper.satisfy(list_method, new ConstructorRuleFilter(td, true));
				ASTHelper.satisfy(list_method, filter_method);
				// An empty list covers both a class whose constructors all take arguments, e.g.
				// only Foo(int), and a class that declares no constructor at all.
				if (list_method.size() <=0 ) {
					resource.generateResultsForASTNode( this, history_id, class_name);
				}
			}
		}

	}
}
