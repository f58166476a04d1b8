/*
 * Finds Java types across the whole workspace whose package and type names match the given strings
 * exactly and case-sensitively. It runs the JDT search engine, waiting until the index is ready,
 * and hands each match to a requestor that gathers them into a set.
 */
package com.ibm.rsaz.deepanalysis.java.compatability;

import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;

public class TypeSearchCompatability {
	
	public static Set<IType> findType(String packageName, String typeName) {
			TypeSearchRequestor typeSearch = new TypeSearchRequestor();
			try {
				new SearchEngine().searchAllTypeNames(packageName.toCharArray(),
						SearchPattern.R_EXACT_MATCH, typeName.toCharArray(),
						SearchPattern.R_CASE_SENSITIVE, IJavaSearchConstants.TYPE,
						SearchEngine.createWorkspaceScope(), typeSearch,
						IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, new NullProgressMonitor());
			} catch (JavaModelException e) {
				// If the search fails, whatever matches were gathered so far are still returned,
				// which may be an empty set.
				return typeSearch.getTypes();
			}
			return typeSearch.getTypes();
	}

}
