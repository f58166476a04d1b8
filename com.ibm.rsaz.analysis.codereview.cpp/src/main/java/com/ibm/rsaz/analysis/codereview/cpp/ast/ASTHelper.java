/*
 * Prunes lists of AST nodes in place against rule filters, and sorts function definitions into
 * per-class ConstructorDestructor records. Each satisfy overload walks the list with an iterator
 * and removes a node as soon as one filter rejects it. An inclusive filter rejects a node it does
 * not match, and an exclusive one rejects a node it does match. getConstructorsAndDestructors
 * resolves each definition's binding and derives a class name through getMethodClassName. It adds
 * the node only to records the caller already put in the map.
 */
package com.ibm.rsaz.analysis.codereview.cpp.ast;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunction;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;

@SuppressWarnings("nls")
public class ASTHelper {
	
	/** Tilde: ~ */
	private static final String TILDE = "~";

	/**
	 * Removes from the list every node that does not satisfy all the filters.
	 * @param fullList the nodes to filter
	 * @param filterList List of filters that we want the results to satisfy
	 */
	public static void satisfy(List<IASTNode> fullList, List<IRuleFilter> filterList) {

		Iterator<IASTNode> it = fullList.iterator();

		while(it.hasNext()) {
			IASTNode node = it.next();

			boolean isFinished = false;
			Iterator<IRuleFilter> filterIterator = filterList.iterator();
			while(filterIterator.hasNext() && !isFinished) {
				IRuleFilter filter = filterIterator.next();
				
				boolean match = filter.satisfies(node);

				// Removal rule, equal to isInclusive() != match: an inclusive filter that returns
				// false removes the node, and an exclusive filter that returns true removes it.
				// The other two cases keep the node for the next filter.
				if ((filter.isInclusive() && !match) || ((!filter.isInclusive()) && match)) {
					it.remove();
					// Stops checking further filters once the node is gone, since a second
					// remove() on the same iterator step throws IllegalStateException.
					isFinished = true;
				}
			}
		}
	}

	/**
	 * Array form, with the same removal rule and early stop as the list form.
	 */
	public static void satisfy(List<IASTNode> fullList, IRuleFilter[] filterList) {

		Iterator<IASTNode> it = fullList.iterator();

		while(it.hasNext()) {
			IASTNode node = it.next();

			boolean isFinished = false;
			for(int filterIndex = 0; filterIndex < filterList.length && !isFinished; filterIndex++) {
				
				boolean match = filterList[filterIndex].satisfies(node);

				if ((filterList[filterIndex].isInclusive() && !match) || ((!filterList[filterIndex].isInclusive()) && match)) {
					it.remove();
					isFinished = true;
				}
			}
		}
	}

	/**
	 * Single-filter form; each node is tested once, so no stop flag is needed.
	 */
	public static void satisfy(List<IASTNode> fullList, IRuleFilter filter) {
		Iterator<IASTNode> it = fullList.iterator();
		while(it.hasNext()) {
			IASTNode node = it.next();
			boolean match = filter.satisfies(node);
			if ((filter.isInclusive() && !match) || ((!filter.isInclusive()) && match)) {
				it.remove();
			}
		}
	}
	
	/**
	 * Takes the last segment of a qualified name, or else the whole name, and drops a leading
	 * tilde, so both "Foo::Foo" and "Foo::~Foo" yield "Foo".
	 */
	private static String getMethodClassName(IASTName methodName) {
		String className = "";
		if(methodName instanceof ICPPASTQualifiedName) {
			className = ((ICPPASTQualifiedName) methodName).getLastName().getRawSignature(); 
		}
		else {
			className = methodName.getRawSignature();
		}
		
		if(className.startsWith(TILDE))
			className = className.substring(1);
		
		return className;
	}

	public static void getConstructorsAndDestructors(List<IASTNode> functionList, Map<String, ConstructorDestructor> classNameToConstructorAndDestructor) 
	{
		for(IASTNode node : functionList) {
			String className = "";
			if(node instanceof IASTFunctionDefinition) {
				IASTFunctionDefinition fdef = (IASTFunctionDefinition) node;
				IASTName functName = fdef.getDeclarator().getName();
				IBinding binding = functName.resolveBinding();
				if(binding instanceof ICPPConstructor) {
					ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(getMethodClassName(functName));
					if(constDest != null)
						constDest.AddConstructor(node);
				}
				else if(binding instanceof ICPPMethod) {
					// For an ordinary method, or when isDestructor() throws, className keeps its
					// initial value and the lookup below uses it as the key.
					try {
						ICPPMethod method = (ICPPMethod) binding;
						if(method.isDestructor()) {
							className = getMethodClassName(functName);
						}
					}
					catch(Exception e) {
						
					}
					ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);
					if(constDest != null)
						constDest.AddDestructor(node);
				}
				else if(binding instanceof ICPPFunction && functName instanceof ICPPASTQualifiedName) {
					org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName) functName).getAllSegments();
					// a qualified name of the form X::~X denotes a destructor
					if(names.length >= 2) {
						// Prefixes the first segment with a tilde and compares it against the
						// second, so "Foo::~Foo" matches, using the ICU collator's equality
						// instead of String.equals.
						if(Collator.getInstance().equals(TILDE + names[0].getRawSignature(), names[1].getRawSignature())) {
							className = getMethodClassName(functName);
						}
					}
					ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);
					if(constDest != null)
						constDest.AddDestructor(node);
				}
			}
		}
	}

}
