/*
 * Reports constructors of classes whose declared superclass is written as Thread, or as a
 * parameterized Thread, and whose body invokes a method named start. The superclass test compares
 * the name as written in source, with no binding resolution. For each matching type, constructors
 * are picked from all method declarations of the compilation unit by a ConstructorRuleFilter built
 * for that type. Each constructor with at least one start invocation gets a marker on its name.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.internal.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Avoid calling start() in the constructor of a subclass of java.lang.Thread 
 *
 */
public class RuleAvoidCallingStartInsideThreadSubClassConstructor extends AbstractCodeReviewRule {

	/**
	 * Compared for exact equality with the written name, so a superclass written as
	 * java.lang.Thread yields that dotted text and does not equal this value.
	 */
	private final static String SUPER_CLASS = "Thread"; //$NON-NLS-1$

	/**
	 * Only the invocation's name is filtered; no receiver test is applied, so other.start() counts
	 * just as start() does.
	 */
	private  static  final IRuleFilter MIFILTERS[] = {		
		new MethodNameRuleFilter("start", true), //$NON-NLS-1$
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {

        String history_id = history.getHistoryId(); 

        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		Iterator<ASTNode> typeIterator = list.iterator();
		while (typeIterator.hasNext()) {
			TypeDeclaration td = (TypeDeclaration) typeIterator.next();
			Type superType = td.getSuperclassType();
			// Types with no extends clause, interfaces included, have no superclass type and are
			// skipped.
			if (superType == null ) {
				continue;
			}
			
			// For a parameterized superclass the base type is unwrapped so the name check below
			// sees e.g. Thread rather than Thread<X>.
			if (superType.getNodeType() == ASTNode.PARAMETERIZED_TYPE) {
				ParameterizedType pt = (ParameterizedType) superType;
				superType = pt.getType();
			}
			SimpleType st = (SimpleType) superType;
			String className = st.getName().getFullyQualifiedName();

			if (className.equals(SUPER_CLASS)) {
				// Methods are gathered from the whole compilation unit, not from td; the
				// ConstructorRuleFilter built with td is what ties the list to this type.
				List<ASTNode> list_constructor = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);				
				ASTHelper.satisfy(list_constructor, new ConstructorRuleFilter(td, true));
				Iterator<ASTNode> constructorIterator = list_constructor.iterator();			
				while (constructorIterator.hasNext()) {
					MethodDeclaration md = (MethodDeclaration) constructorIterator.next();	
					List<ASTNode> list_MethodInvocation = resource.getTypedNodeList(md.getBody(), ASTNode.METHOD_INVOCATION);					
					ASTHelper.satisfy(list_MethodInvocation, MIFILTERS);
					// One result per constructor however many start calls it holds, since only a
					// non-empty list is tested.
					if (list_MethodInvocation.size() > 0) {
						resource.generateResultsForASTNode(this, history_id, md.getName());
					}
				}	
			}
		}

	} // end of analyze
} // end of class
