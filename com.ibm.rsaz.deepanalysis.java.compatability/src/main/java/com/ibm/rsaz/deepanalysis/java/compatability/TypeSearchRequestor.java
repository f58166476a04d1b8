/*
 * Collects the types reported by a JDT type-name search into a set that callers read after the
 * search finishes.
 */
package com.ibm.rsaz.deepanalysis.java.compatability;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;

class TypeSearchRequestor extends TypeNameMatchRequestor {
	private Set<IType> iTypesSet;

	public Set<IType> getTypes() {
		// The set is made only on the first match, so a search with no matches returns the
		// immutable empty set.
		Set<IType> types =  Collections.emptySet(); 
		if(iTypesSet != null) {
			types = iTypesSet;
		}
		return types;
	}

	@Override
	public void acceptTypeNameMatch(TypeNameMatch match) {
		IType iType = match.getType();
		if (iTypesSet == null) {
			iTypesSet = new HashSet<IType>(1);
		}
		iTypesSet.add(iType);
	}
}
