/*
 * Reports methods named readObject, in any letter case, that pass a synchronized-modifier filter
 * and sit in a type that passes the Serializable/Externalizable interface filter. Type
 * declarations are narrowed first, then each type's methods are narrowed by MIFILTERS. The name is
 * compared by hand in the inner loop, and each match gets a result on its name node.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.serialization;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleDeclaringReadObjectMethod extends AbstractCodeReviewRule {	

	/**
	 * Both names go into the one filter built below, so a single satisfy call handles both
	 * interfaces.
	 */
	private final static String[] INTERFACE_NAMES = 
		{"java.io.Serializable", "java.io.Externalizable"}; //$NON-NLS-1$ $NON-NLS-2$		
	
	/**
	 * Compared with compareToIgnoreCase, so readobject or READOBJECT match just as readObject
	 * does.
	 */
	private final String method_name = "readObject"; //$NON-NLS-1$

	private static final IRuleFilter filter_interface = new ImplementedInterfaceRuleFilter(INTERFACE_NAMES, true);
	
	/**
	 * Holds only a synchronized-modifier test with flag true; the method name is not filtered here
	 * but checked inside the loop.
	 */
	private  static  final IRuleFilter MIFILTERS[] = {		
		new ModifierRuleFilter(ASTModifier.TYPE_SYNCHRONIZED, true), 
	};
	
	
    public RuleDeclaringReadObjectMethod() {
	    super();
    }

	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {

		String history_id = history.getHistoryId(); 

		CompilationUnit cu = resource.getResourceCompUnit();
		
		List<ASTNode> list_td = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
		// satisfy narrows list_td in place, and the loop relies on only the kept types remaining.
		ASTHelper.satisfy(list_td, filter_interface);

		Iterator<ASTNode> typeIterator = list_td.iterator();
		while (typeIterator.hasNext()) {
			TypeDeclaration td = (TypeDeclaration) typeIterator.next();
			List<ASTNode> list_method1 = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(list_method1, MIFILTERS);
			Iterator<ASTNode> methodIterator = list_method1.iterator();
			while (methodIterator.hasNext()) {
				MethodDeclaration md = (MethodDeclaration) methodIterator.next();
				SimpleName name = md.getName();
				// A method name is a SimpleName, so getFullyQualifiedName gives the bare
				// identifier, e.g. readObject.
				String methodName = name.getFullyQualifiedName();
				// report any method named readObject, ignoring case
				if (method_name.compareToIgnoreCase(methodName)==0) {
					// Parameters are not checked, so a type with two matching readObject overloads
					// gets two results.
					resource.generateResultsForASTNode(this, history_id, md.getName());
				}
			} //end of method loop
		} //end of td loop
	}
}
