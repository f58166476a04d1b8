package com.ibm.rsaz.analysis.architecture.core.data;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * A resource node; its type and method sets are computed once from its domains and then cached.
 */
public class ResourceData extends NamedElementData {

	public static final int DEFAULT_SET_SIZE = 6;

	private Set<DomainData> domains;
	private Set<TypeData> types = null;
	private Set<MethodData> methods = null;

	/**
	 * @param nameValue
	 * @param data
	 */
	public ResourceData(String nameValue, Object data) {
		super(nameValue, data);
	}

	/**
	 * @return the resource represented by this data object
	 */
	public IResource getResource() {
		// ClassCastException if the data is not an IResource; null passes through.
		return (IResource) this.getData();
	}

	/**
	 * @return set of domains of the resource
	 */
	public Set<DomainData> getDomains() {
		// The two paths create the set with different initial capacities (2 and DEFAULT_SET_SIZE);
		// this has no effect on behavior.
		if (this.domains == null) {
			this.domains = new HashSet<DomainData>(2);
		}

		return this.domains;
	}

	/**
	 * @param domainData
	 */
	public void addDomainData(DomainData domainData) {
		if (this.domains == null) {
			this.domains = new HashSet<DomainData>(ResourceData.DEFAULT_SET_SIZE);
		}
		this.domains.add(domainData);
	}

	/**
	 * This method is slow; it walks all types of all domains of the resource.
	 * 
	 * @return set of type data for the resource
	 */
	public Set<TypeData> getTypes() {
		// Computed once and cached, so domains or types added later are not reflected.
		if (this.types == null) {
			this.types = new HashSet<TypeData>(2);
			Set<DomainData> domainSet = this.getDomains();
			for (DomainData domain : domainSet) {
				Collection<TypeData> typesInDomain = domain.getTypes();
				// filter for this resource
				for (TypeData type : typesInDomain) {
					// Identity check keeps only the types whose resource is this exact object.
					if (type.getResourceData() == this)
						this.types.add(type);
				}
			}

		}
		return this.types;
	}

	/**
	 * This method is slow; it walks all non-member methods of all domains of
	 * the resource.
	 * 
	 * @return set of non-member method data for the resource
	 */
	public Set<MethodData> getMethods() {
		// Cached like getTypes; it does not see methods added after the first call.
		if (this.methods == null) {
			this.methods = new HashSet<MethodData>(2);
			Set<DomainData> domainSet = this.getDomains();
			for (DomainData domain : domainSet) {
				Collection<MethodData> nonMemberMethods = domain
						.getNonMemberMethodData();
				// filter for this resource
				for (MethodData method : nonMemberMethods) {
					if (method.getResourceData() == this)
						this.methods.add(method);
				}
			}

		}
		return this.methods;
	}

}
