package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Code review rule that ensures all checked exceptions thrown have a specific enough catch.
 * 
 */

public class RuleExceptionsSpecificExceptions extends AbstractCodeReviewRule {

	private  static final String 	DOM_TRY_STATEMENT =  "org.eclipse.jdt.core.dom.TryStatement";
	
	/**
	 * The filter is applied to types, methods and invocations alike; its meaning rests on
	 * ModifierRuleFilter with the modifier value 6.
	 */
	private static IRuleFilter 	INTERFACE_FILTER[] 			= {new ModifierRuleFilter(ASTModifier.TYPE_INTERFACE,false)};
	
	/**
	 * Reports a method when a checked exception thrown in it is neither caught by a matching or
	 * superclass catch in the nearest enclosing try nor declared in its throws clause.
	 */
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		List<ASTNode>			mdList = null;
		
		List<ASTNode> 			list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		ASTHelper.satisfy(list,INTERFACE_FILTER);
		
		Iterator<ASTNode> 		typeIterator = list.iterator();
		TypeDeclaration			td = 				null;
		MethodDeclaration		md = 				null;
		
		while (typeIterator.hasNext()) {
			
			td = (TypeDeclaration) typeIterator.next();
			
			mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(mdList,INTERFACE_FILTER);
			
			Iterator<ASTNode>	methodIterator = mdList.iterator();
			Iterator<ASTNode>	invocationIterator = null;
			Iterator<ITypeBinding>	thrownIt =	null;
			
			while (methodIterator.hasNext()) {
				
				md = (MethodDeclaration) methodIterator.next();
			
				List<ITypeBinding>		throwList = 	new ArrayList<ITypeBinding>(5);
				// miThrown is shared across all invocations in the method and is never cleared, so
				// exceptions not yet matched are carried forward and re-added to throwList after
				// each later invocation.
				List<ITypeBinding>		miThrown = 		new ArrayList<ITypeBinding>(5);			
				List<ASTNode>			miList = resource.getTypedNodeList(md, ASTNode.THROW_STATEMENT);
				
				Iterator<ASTNode>		throwIterator = 	miList.iterator();
				MethodInvocation		mi = null;
				
				ThrowStatement 			thrown =			null;
				IMethodBinding			methodBinding = 	null;
				ITypeBinding			binding = 			null;
				ITypeBinding[] 			methodExceptions = 	null;
				
				while (throwIterator.hasNext()) {
					thrown = (ThrowStatement) throwIterator.next();
					binding = thrown.getExpression().resolveTypeBinding();
					if (binding != null && ASTHelper.isCheckedException(binding)) // ensure we have type information and its a checked exception
						throwList.add(binding);
				}

				miList = resource.getTypedNodeList(md, ASTNode.METHOD_INVOCATION);
				ASTHelper.satisfy(miList,INTERFACE_FILTER);
				
				invocationIterator = 	miList.iterator();
								
				while (invocationIterator.hasNext()) {
					
					mi = (MethodInvocation) invocationIterator.next();
					methodBinding = mi.resolveMethodBinding();
					
					if (methodBinding != null) {
					
						// The null branch cannot run here because the enclosing test already
						// ensures methodBinding is not null.
						methodExceptions = methodBinding != null ? methodBinding.getExceptionTypes() : new ITypeBinding[0];
						
						for (int iCtr = 0; iCtr<methodExceptions.length; iCtr++) {
							if (ASTHelper.isCheckedException(methodExceptions[iCtr])) // if it is a checked exception add it to the thrown list
								miThrown.add(methodExceptions[iCtr]); 
						}
						
						if (miThrown.size() > 0) { // if there are exceptions that are thrown
							
							// Only the nearest enclosing try is checked; a catch in an outer try
							// does not count, so the exception stays in miThrown.
							TryStatement parent = (TryStatement) ASTHelper.getParentOfType(mi, DOM_TRY_STATEMENT); // get the try statement
							
							if (parent != null) {
								List<ASTNode>			catchList = resource.getTypedNodeList(parent, ASTNode.CATCH_CLAUSE);
								CatchClause				catchStmt = null;
								Iterator<ASTNode>		catchIterator = null;
								ITypeBinding 			typeBinding = null;
								boolean 				found = 	false;
								String					catchName = null;						
								thrownIt = 	miThrown.iterator();
									
								while (thrownIt.hasNext()) {
									ITypeBinding thrownType = thrownIt.next();
									
									found = false;
									catchIterator = catchList.iterator();
									
									while (catchIterator.hasNext() && !found) {
										
										catchStmt = (CatchClause) catchIterator.next();
										typeBinding = catchStmt.getException().getType().resolveBinding();

										// Catches of unchecked types such as RuntimeException are
										// skipped and never absorb a checked exception.
										if (typeBinding != null && ASTHelper.isCheckedException(typeBinding)) { // ensure we have type information needed
											catchName = typeBinding.getQualifiedName();
											// Names are compared by qualified name, so a binding
											// from another context with the same name still
											// matches.
											if (Collator.getInstance().equals(thrownType.getQualifiedName(), catchName)) { // thrown matches the catch
												// Removing through the iterator is what lets the
												// outer loop keep running over miThrown while an
												// entry is dropped.
												thrownIt.remove();
												found = true;
											} else {	// check the super types against the catch
												// Walks the superclass chain, so a catch of
												// IOException covers a thrown FileNotFoundException;
												// interfaces are not checked.
												ITypeBinding superTypeBinding = thrownType.getSuperclass(); 
												while (superTypeBinding != null && !found) {
													if (Collator.getInstance().equals(superTypeBinding.getQualifiedName(), catchName)) { // checked superTypeBinding match the catch
														thrownIt.remove();
														found = true;
													}
													superTypeBinding = superTypeBinding.getSuperclass();
												} // END while () find method invocation superclass names 
											} // END else () check super names 
										} // END if () have a type binding 
									} // END while () checking the catch clauses
								} // END while () checking the thrown exceptions
							} // END if () found a try statement
						} // END if () invocation throws checked exceptions
						// Anything still in miThrown was not caught and must be declared by the
						// method.
						throwList.addAll(miThrown); // move method invocations thrown into throwList for summary analysis
					}
				} // END while () there are method invocations to check
				
				methodBinding = md.resolveBinding();
				methodExceptions = methodBinding != null ? methodBinding.getExceptionTypes() : new ITypeBinding[0];

				for (int iCtr = 0; iCtr<methodExceptions.length; iCtr++) {
					// remove drops one equal element per call, so it repeats until none are left;
					// for example, three IOException entries need three removals. Only exact
					// declared types are removed, so declaring a supertype does not clear a thrown
					// subclass.
					for (boolean isOK = throwList.remove(methodExceptions[iCtr]); isOK; isOK = throwList.remove(methodExceptions[iCtr])) {}
				}
				
				// A single undeclared, uncaught checked exception marks the method name once.
				if (throwList.size() > 0)	// should be no exceptions on the throwList to report
					resource.generateResultsForASTNode(this, history.getHistoryId(), md.getName());
			}

		}
		

	}
	
	



}
