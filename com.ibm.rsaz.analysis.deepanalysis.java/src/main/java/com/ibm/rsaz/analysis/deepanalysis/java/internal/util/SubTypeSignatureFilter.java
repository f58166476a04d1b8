/*
 * Accepts a WALA method only when its signature is in a set of signatures, which may include those
 * of overriding declarations in subtypes.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.internal.util;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.wala.classLoader.IMethod;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * Custom Method filter to filter only methods matching the signature or methods which
 * implement them
 */
public class SubTypeSignatureFilter implements IMethodFilter{
	
	/**
	 * Empty by default, so accepts returns false for every method until a constructor fills it.
	 */
	private Set<String> signatures = new HashSet<String>(1);

	public SubTypeSignatureFilter(String signature) {
		// Holds the given signature plus the signatures of its declarations in every subtype found
		// by the search.
		signatures.addAll(SubTypesSignatureUtil.getSubSignatures(signature));
	}
	
	/**
	 * A null set keeps the empty default; otherwise the given set itself is held.
	 */
	public SubTypeSignatureFilter(Set<String> signaturesValue) {
		if (signaturesValue != null)
			this.signatures = signaturesValue;
	} 


	/* 
	 * (non-Javadoc)
	 * @see com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter#accepts(com.ibm.wala.classLoader.IMethod)
	 */
	public boolean accepts(IMethod m) {
		boolean bRetVal = false;
		if(null != signatures){
			bRetVal = signatures.contains(m.getSignature());
		}
		return bRetVal;
	}
}
