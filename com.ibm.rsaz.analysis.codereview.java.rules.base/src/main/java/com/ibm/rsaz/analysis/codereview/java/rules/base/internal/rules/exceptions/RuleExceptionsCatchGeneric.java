/*
 * Flags catch clauses whose checked exception type cannot come from their try body. analyze walks
 * every catch clause in the compilation unit. For each one whose parameter type resolves and is a
 * checked exception per ASTHelper, it asks getThrowSet which types that body can raise. A type
 * missing from that set gets a result on the parameter declaration.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Code review rule that ensures that no generic "Exception" is set to catch when it is not truly possible to throw such an exception.
 * 
 */

public class RuleExceptionsCatchGeneric extends AbstractCodeReviewRule {
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
	
		List<ASTNode> catchList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CATCH_CLAUSE);
		Iterator<ASTNode> catchIterator = catchList.iterator();
		
		CatchClause 				catchStmt = 	null;
		SingleVariableDeclaration 	exceptionDecl = null;
		ITypeBinding				typeBinding = 	null;
		TryStatement				tryStmt =		null;
		Set<ITypeBinding>			throwSet =		null;
		
		while (catchIterator.hasNext())	{
			
			catchStmt = (CatchClause) catchIterator.next();
			exceptionDecl = catchStmt.getException();
			// A null binding means the type could not be resolved; such catches are skipped, not
			// reported.
			typeBinding = exceptionDecl.getType().resolveBinding();			// get the type of argument on the catch
			
			if (typeBinding != null && ASTHelper.isCheckedException(typeBinding)) {		// if resolved and a checked exception
				// In the JDT DOM a CatchClause's parent is its TryStatement, so this cast holds.
				tryStmt = (TryStatement) catchStmt.getParent();
				// Only the try body is scanned, so exceptions raised in other catch blocks or the
				// finally block do not count. For example, catch (IOException e) around a body
				// whose only call declares SQLException yields {SQLException}, and the catch is
				// reported.
				throwSet = getThrowSet(resource, tryStmt.getBody());
				// The test is membership of the caught binding itself, so a thrown
				// FileNotFoundException does not put IOException in the set.
				if (!throwSet.contains(typeBinding)) 
					resource.generateResultsForASTNode(this, history.getHistoryId(), exceptionDecl);
			}
			
		}
		
	}
	
	
	
	/**
	 * Collects declared exceptions of ordinary calls, super calls and constructor calls, plus the
	 * static type of each throw expression. Unresolved bindings and null entries are skipped and
	 * duplicates collapse; an empty block gives an empty set.
	 */
	private Set<ITypeBinding> getThrowSet(CodeReviewResource resource, Block block) {
		
		Set<ITypeBinding> 	throwSet = new HashSet<ITypeBinding>(1);
		List<ASTNode> 		miList = resource.getTypedNodeList(block, ASTNode.METHOD_INVOCATION);
		
		Iterator<ASTNode> methodIterator = miList.iterator();
		
		while (methodIterator.hasNext()) {
			IMethodBinding mBind = ((MethodInvocation) methodIterator.next()).resolveMethodBinding();
			if (mBind != null) {
				ITypeBinding[] binding = mBind.getExceptionTypes();
				for (int iCtr = 0; iCtr<binding.length; iCtr++) {
					if (binding[iCtr] != null) 
						throwSet.add(binding[iCtr]);
				}
			}
		}
		
		miList = resource.getTypedNodeList(block, ASTNode.SUPER_METHOD_INVOCATION);
		
		Iterator<ASTNode> superIterator = miList.iterator();
		
		while (superIterator.hasNext()) {
			IMethodBinding mBind = ((SuperMethodInvocation) superIterator.next()).resolveMethodBinding();
			if (mBind != null) {
				ITypeBinding[] binding = mBind.getExceptionTypes();
				for (int iCtr = 0; iCtr<binding.length; iCtr++) {
					if (binding[iCtr] != null) 
						throwSet.add(binding[iCtr]);
				}
			}
		}
		
		// Constructors count too, so new FileInputStream(f) adds FileNotFoundException from its
		// throws clause.
		miList = resource.getTypedNodeList(block, ASTNode.CLASS_INSTANCE_CREATION);
		
		Iterator<ASTNode> creationIterator = miList.iterator();
		
		while (creationIterator.hasNext()) {
			IMethodBinding mBind = ((ClassInstanceCreation) creationIterator.next()).resolveConstructorBinding();
			if (mBind != null) {
				ITypeBinding[] binding = mBind.getExceptionTypes();
				for (int iCtr = 0; iCtr<binding.length; iCtr++) {
					if (binding[iCtr] != null) 
						throwSet.add(binding[iCtr]);
				}
			}
		}
		
		miList = resource.getTypedNodeList(block, ASTNode.THROW_STATEMENT);
		
		Iterator<ASTNode> throwIterator = miList.iterator();
		
		while (throwIterator.hasNext()) {
			ThrowStatement ts = (ThrowStatement) throwIterator.next();
			// The expression's static type is used, so rethrowing a variable declared as Exception
			// adds Exception.
			ITypeBinding binding = ts.getExpression().resolveTypeBinding();
			if (binding != null) 
				throwSet.add(binding);
		}
		
		return throwSet;
		
	}
	
	

} //EOF
