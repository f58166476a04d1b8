/*
 * Gathers each type reported by a JDT type-name search into a set, which callers read through
 * getTypes after the search ends.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.internal.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;

class TypeSearchRequestor extends TypeNameMatchRequestor {
	private Set<IType> iTypesSet;
	
	public Set<IType> getTypes() {
		// With no match yet, this returns an immutable empty set instead of null.
		Set<IType> types = Collections.emptySet();
		if (iTypesSet != null) {
			types = iTypesSet;
		}
		return types;
	}
	
	public void acceptTypeNameMatch(TypeNameMatch match) {
		IType iType = match.getType();
		if (iTypesSet == null) {
			// The set is created lazily on the first match, and a repeated type is stored once.
			iTypesSet = new HashSet<IType> (1);
		}
		iTypesSet.add(iType);
	}
}
