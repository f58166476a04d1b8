package com.ibm.rsaz.analysis.architecture.core.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * a DomainData is a containment under which all the TypeData are grouped
 * DomainData is analogous to a namespace
 * 
 */
public class DomainData extends NamedElementData {

	/**
	 * Initial capacity for the resource set, also used by ResourceData.
	 */
	public static final int DEFAULT_SET_SIZE = 6;

	/**
	 * Set of DomainData that this DomainData depends upon
	 */
	private Set<DomainData> dependencies;

	/**
	 * Set of DomainData that depend upon this DomainData
	 */
	private Set<DomainData> dependents;

	private List<DomainData> directSubdomainsInScope;

	private List<DomainData> directSuperdomainsInScope;

	private Set<TypeData> types;
	
	private Set<ResourceData> resources;
	
	

	/**
	 * collection of MethodData in this domain
	 */
	private List<MethodData> methods;

	/**
	 * Returns null until a resource is added, unlike the other getters that return empty
	 * collections.
	 */
	public Set<ResourceData> getResources(){
		return this.resources;
	}
	
	public void addResourceData(ResourceData data){
		if (this.resources == null){
			this.resources = new HashSet<ResourceData>(DomainData.DEFAULT_SET_SIZE);
		}
		this.resources.add(data);
	}
    /**
     * Add the dependency to cross reference.
     * @param domainData to add
     */
    public void addDependency(DomainData domainData) {
        if (this.dependencies == null) {
            this.dependencies = new HashSet<DomainData>(2);
        }

        // Adding to both sides keeps dependencies and dependents mirrored. The recursion stops
        // because the second add on each side returns false.
        if (this.dependencies.add(domainData)) {
            domainData.addDependent(this);
        }
    }

    /**
     * Add the dependent to cross reference.
     * @param domainData to add
     */
    public void addDependent(DomainData domainData) {
        if (this.dependents == null) {
            this.dependents = new HashSet<DomainData>(2);
        }

        // Mirror of addDependency; together they stop after one round trip.
        if (this.dependents.add(domainData)) {
            domainData.addDependency(this);
        }
    }


    
    /**
     * @return collection of DomainData(s) that depend upon this DomainData
     */
    public Collection<DomainData> getDependents() {
    	// Returns the live set when present; the empty fallback is immutable.
    	Collection<DomainData> _dependents = Collections.emptyList();

        if (this.dependents != null) {
            _dependents = this.dependents;
        }

        return _dependents;
    }

    
    /**
     * @return collection of DomainData(s) that this DomainData depends
     */
    public Collection<DomainData> getDependencies() {
    	Collection<DomainData> _dependencies = Collections.emptyList();

        if (this.dependencies != null) {
            _dependencies = this.dependencies;
        }

        return _dependencies;
    }

	/**
	 * @param name
	 * @param data
	 */
	public DomainData(String name, Object data) {
		super(name, data);
	}


	/**
	 * @return Collection of TypeData objects that are in this domain
	 */
	public Collection<TypeData> getTypes() {
		Collection<TypeData> _types = Collections.emptySet();

		if (this.types != null) {
			_types = this.types;
		}

		return _types;
	}

	/**
	 * The specific type is assumed to be in the domain; the method does not
	 * check.
	 * 
	 * @param typeData
	 */
	public void addType(TypeData typeData) {
		// Also sets the type's back-reference, so each type points to the domain it was last added
		// to.
		if (this.types == null) {
			this.types = new HashSet<TypeData>(2);
		}
		this.types.add(typeData);
		typeData.setDomain(this);
	}

	/**
	 * @param subdomain
	 */
	public void addSubdomain(DomainData subdomain) {
		// No duplicate check, and no reverse superdomain link is added.
		if (this.directSubdomainsInScope == null) {
			this.directSubdomainsInScope = new ArrayList<DomainData>(10);
		}

		this.directSubdomainsInScope.add(subdomain);
	}

	/**
	 * @return list of DomainData containing all sub domains visible inside this
	 *         domain
	 */
	public List<DomainData> getDirectSubdomainsInScope() {
		// Creates the list on demand, so this never returns null and the returned list is live.
		if (this.directSubdomainsInScope == null) {
			this.directSubdomainsInScope = new ArrayList<DomainData>(10);
		}
		return this.directSubdomainsInScope;
	}

	/**
	 * @param superdomain
	 */
	public void addSuperdomain(DomainData superdomain) {
		if (this.directSuperdomainsInScope == null) {
			this.directSuperdomainsInScope = new ArrayList<DomainData>(10);
		}

		this.directSuperdomainsInScope.add(superdomain);
	}

	/**
	 * @return list of DomainData containing all super domains visible inside
	 *         this domain
	 */
	public List<DomainData> getDirectSuperdomainsInScope() {
		if (this.directSuperdomainsInScope == null) {
			this.directSuperdomainsInScope = new ArrayList<DomainData>(10);
		}

		return this.directSuperdomainsInScope;
	}

	/**
	 * @return whether or not this domain exists.
	 */
	public boolean doesDomainExist() {
		// Always true for this class.
		return true;
	}

	/**
	 * @return Collection of MethodData objects that are not in a class
	 */
	public Collection<MethodData> getNonMemberMethodData() {
		// Empty immutable set when no method was added, otherwise the live list.
		Collection<MethodData> _types = Collections.emptySet();

		if (this.methods != null) {
			_types = this.methods;
		}

		return _types;
	}

	/**
	 * The specific method is assumed to be in the domain; the method does not
	 * check.
	 * 
	 * @param methodData
	 */
	public void addMethod(MethodData methodData) {
		// Also sets the method's domain back-reference; duplicates are kept in the list.
		if (this.methods == null) {
			this.methods = new ArrayList<MethodData>(2);
		}
		this.methods.add(methodData);
		methodData.setDomain(this);
	}

}
