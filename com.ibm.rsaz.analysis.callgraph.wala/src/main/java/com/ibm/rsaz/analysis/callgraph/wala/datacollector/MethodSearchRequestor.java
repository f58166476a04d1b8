package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * A {@linkplain SearchRequestor} implementation to get the list of all methods
 * that references a method. 
 */
public class MethodSearchRequestor extends SearchRequestor {
	private Set<IMethod> methods;
	private Set<IMethod> visitedMethods = Collections.emptySet();
	
	/**
	 * Construct a new methods search requestor (with non-null visited methods
	 * to avoid duplicates).
	 * 
	 * @param filterSet
	 */
	public MethodSearchRequestor(Set<IMethod> filterSet) {
		if (null != filterSet) {
			visitedMethods = filterSet;
		}
	}

	/**
	 * Construct a new methods search requestor without any filtering.
	 */
	public MethodSearchRequestor() {
	}
	
	/**
   	 * {@inheritDoc}
	 */
	public void acceptSearchMatch(SearchMatch match) throws CoreException {
		// Only exact, accurate matches count, and elements already visited are dropped. Matches
		// that are not methods, such as field initializers, are ignored.
		if(match.isExact() && match.getAccuracy() ==  SearchMatch.A_ACCURATE && !visitedMethods.contains(match.getElement())) {
			Object obj = match.getElement();
			if(obj instanceof IMethod) {
				if(null == methods)
					methods = new HashSet<IMethod>(10);
				methods.add((IMethod)obj);
			}
		}
	}
	
	/**
	 * Return the referencing methods found.
	 * 
	 * @return set of referencing methods.
	 */
	public Set<IMethod> getMethods() {
		 // When nothing matched, the shared immutable empty set is returned, so a caller must
		 // check isEmpty() before modifying the result.
		 Set<IMethod> _methods = Collections.emptySet();
		 if(null != methods) {
			 _methods = methods;
		 }
		 return _methods;
	}
}
