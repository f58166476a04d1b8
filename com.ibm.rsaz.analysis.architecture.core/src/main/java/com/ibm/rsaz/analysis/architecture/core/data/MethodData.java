package com.ibm.rsaz.analysis.architecture.core.data;

import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;

/**
 * Base for a method node with abstract access and signature queries; its domain and resource links
 * are set from outside.
 */
public abstract class MethodData extends NamedElementData {
	/**
	 * TypeData under which it is grouped
	 */
	private TypeData type;

	private DomainData domain;

	/**
	 * ResourceData of this method.
	 */
	private ResourceData resourceData;

	/**
	 * @param name name of the method
	 * @param data translation unit data that the method is contained in
	 */
	public MethodData(String name, Object data) {
		super(name, data);
	}

	/**
	 * @return boolean representing if this method is a constructor
	 */
	public abstract boolean isConstructor();

	/**
	 * @return boolean representing if this method has public access
	 */
	public abstract boolean isPublic();

	/**
	 * @return boolean representing if this method is static
	 */
	public abstract boolean isStatic();

	/**
	 * @return boolean representing if this method has private access
	 */
	public abstract boolean isPrivate();

	/**
	 * @return isVirtual() boolean if it is virtual
	 */
	public abstract boolean isVirtual();

	/**
	 * @return isAbstract() boolean if it is abstract
	 */
	public abstract boolean isAbstract();

	/**
	 * @return boolean representing if this method has protected accessor
	 */
	public abstract boolean isProtected();

	/**
	 * @param type of typedata this methoddata object is grouped under
	 */
	public void setTypeData(TypeData type) {
		// Setting the owning type does not register the method with that type.
		this.type = type;
	}

	/**
	 * @return typedata this methoddata object is grouped under
	 */
	public TypeData getTypeData() {
		return this.type;
	}

	/**
	 * @param typesDataMap
	 * @return returns TypeData for return type of this method signature. Always
	 *         returns a valid type data. TypeData is void if the method has
	 *         return type void
	 */
	public abstract TypeData getReturnTypeData(TypesDataMap typesDataMap);

	/**
	 * @return returns number of parameters in the method
	 */
	public abstract int getNumberOfParameters();

	/**
	 * @param i should be in the range 0 to numberOfParameters-1
	 * @return returns the TypeData specifying the ParamType at index i
	 */
	public abstract TypeData getParamType(int i, TypesDataMap typesDataMap);

	/**
	 * @param method
	 * @param typeMap
	 * @return equals comparison of two MethodData
	 */
	public abstract boolean isTheSameMethod(MethodData method,
			TypesDataMap typeMap);

	/**
	 * @return whether this method is a destructor
	 */
	public abstract boolean isDeconstructor();

	/**
	 * @param resourceData
	 */
	public void setResourceData(ResourceData resourceData) {
		this.resourceData = resourceData;
	}

	/**
	 * @return ResourceData.
	 */
	public ResourceData getResourceData() {
		return this.resourceData;
	}

	/**
	 * @param domainData
	 */
	public void setDomain(DomainData domainData) {
		// DomainData.addMethod calls this, and the last domain set wins.
		this.domain = domainData;
	}

	/**
	 * @return Domain
	 */
	public DomainData getDomainData() {
		return this.domain;
	}
}
