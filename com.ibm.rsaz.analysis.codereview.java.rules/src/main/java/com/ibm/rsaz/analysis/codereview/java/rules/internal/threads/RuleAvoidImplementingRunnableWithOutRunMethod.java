/*
 * Reports classes that pass the java.lang.Runnable filter but neither declare a no-argument void
 * run method nor inherit a non-abstract run through their superclass chain. Each kept type's
 * declared methods are filtered first. Only when none match does the code walk superclass
 * bindings, stopping at the first non-abstract method named run. If the walk ends without a hit, a
 * marker goes on the type name.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Avoid a class implementing Runnable but has no run() method
 * 
 *
 */
public class RuleAvoidImplementingRunnableWithOutRunMethod extends AbstractCodeReviewRule {

	private final static String INTERFACE = "java.lang.Runnable";    //$NON-NLS-1$
	private final static String RUN = "run";                         //$NON-NLS-1$
	private final static String RETURN_TYPE = "void";                //$NON-NLS-1$

	private static final IRuleFilter filter_interface = new ImplementedInterfaceRuleFilter(INTERFACE, true);
	
	/**
	 * The three tests together pick out run() returning void with no parameters; a declared
	 * run(int) alone leaves the list empty.
	 */
	private static final IRuleFilter filter_method[] = {new ParameterCountRuleFilter(0, true),
														new ReturnTypeRuleFilter(RETURN_TYPE, true), 
														new MethodNameRuleFilter(RUN, true),
	                                                   };

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {

        String history_id = history.getHistoryId(); 

		List<ASTNode> listOfTypeDeclaration = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		// satisfy narrows the list in place, so the loop sees only types kept by the Runnable
		// filter.
		ASTHelper.satisfy(listOfTypeDeclaration, filter_interface);
		
		Iterator<ASTNode> typeIterator = listOfTypeDeclaration.iterator();
		while(typeIterator.hasNext()) {
			TypeDeclaration td = (TypeDeclaration) typeIterator.next();
			List<ASTNode> list_method = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(list_method, filter_method);
			
			// A declared matching run settles the type; only types without one go through the
			// superclass walk.
			if (list_method.size() <= 0 ) {			
				
				int count = 0;
				// Bindings let the walk see methods of superclasses that are not in this source;
				// resolveBinding depends on the AST having been parsed with bindings.
				ITypeBinding typeBinding = td.resolveBinding();
				
				// The walk starts at the superclass, since td's own methods were already checked
				// by filter_method.
				typeBinding = typeBinding.getSuperclass();
				// count works as a found flag: once it reaches 1 both loops stop. The chain ends
				// where getSuperclass returns null, which it does for java.lang.Object.
				while ( typeBinding != null && count <=0 ) {					
					IMethodBinding[] methodBindings = typeBinding.getDeclaredMethods();					
					for ( int methodIndex=0; (methodIndex < methodBindings.length) && ( count <=0 ); methodIndex++) {
						// Here only the name and the abstract bit are tested, not parameters or
						// return type, so an inherited concrete run(int) also counts; the mask
						// test is true when the ABSTRACT bit is clear.
						if ( methodBindings[methodIndex].getName().equals(RUN) &&
						     ( methodBindings[methodIndex].getModifiers() & Modifier.ABSTRACT ) != Modifier.ABSTRACT
						   ) {
							count++;
						}
					}					
					typeBinding = typeBinding.getSuperclass();					
				}
				
				// if we have ran out of types then generate results
				if ( count<=0 ) {				
					// Reached only when no declared or inherited run was found, e.g. a class whose
					// superclass declares run as abstract.
					resource.generateResultsForASTNode( this, history_id, td.getName());
				}
				
			}
		}

	} // end of analyze
} // end of class
