/*
 * Wraps a domain value under a name and tags the element as a Java domain.
 */
package com.ibm.rsaz.analysis.architecture.java.data;

import com.ibm.rsaz.analysis.architecture.core.data.DomainData;

/**
 * Encapsulates information about an Java domain
 */
public class JavaDomainData extends DomainData {

	public JavaDomainData(String name,Object data) {
		super(name,data);
		setElementType(JAVA_DOMAINDATA_TYPE);
	}

}
