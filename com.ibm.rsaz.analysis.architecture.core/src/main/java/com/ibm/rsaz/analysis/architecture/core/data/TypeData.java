package com.ibm.rsaz.analysis.architecture.core.data;

import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * The Class TypeData.
 */
public abstract class TypeData extends NamedElementData
{

    /** The methods. */
    private Set<MethodData> methods;

    /** The fields. */
    private Set<FieldData> fields;

    /** The domain data. */
    private DomainData domainData;

    /** The resource data. */
    private ResourceData resourceData;

    /** The dependencies. */
    private Set<TypeData> dependencies;

    /** The dependents. */
    private Set<TypeData> dependents;

    /** The direct subtypes in scope. */
    private List<TypeData> directSubtypesInScope;

    /** The direct supertypes in scope. */
    private List<TypeData> directSupertypesInScope;

    /** The direct subtype associations in scope. */
    private List<AssociationData> directSubtypeAssociationsInScope;

    /** The all Subtypes in Scope. */
    private List<TypeData> allSubtypesInScope;
    
    /** All Subtype Associations in scope. */
    private List<AssociationData> allSubtypeAssociationsInScope;

    /** The nested types. */
    private Set<TypeData> nestedTypes;

	/**
	 * Name string for a getInstance method; it is public, static and not final, so any code can
	 * reassign it.
	 */
	public static String getInstance = "getInstance";

    /**
     * Instantiates a new type data.
     * 
     * @param name
     *          the name
     * @param dataObject
     *          the data object
     */
    public TypeData(String name, Object dataObject)
    {
        super(name, dataObject);
    }
    
    /**
     * Gets the domain.
     * 
     * @return the domain
     */
    public DomainData getDomain()
    {
        return domainData;
    }

    /**
     * Sets the domain.
     * 
     * @param domainDataValue
     *          the new domain
     */
    public void setDomain(DomainData domainDataValue)
    {
        this.domainData = domainDataValue;
    }

    /**
     * Gets the methods.
     * 
     * @return the methods
     */
    public Collection<MethodData> getMethods()
    {
        // The first call creates the set and fills it through the subclass's setMethods; later
        // calls return the same set, so it is filled only once.
        if (methods == null)
        {
            methods = new HashSet<MethodData>(10);
            setMethods();
        }

        return methods;
    }
    
    /**
     * Adding before the first getMethods call creates the set, so a later getMethods finds it
     * non-null and never calls setMethods.
     */
    public void addMethod(MethodData methodData) {
    		if (methods == null) {
    			methods = new HashSet<MethodData>(10);
    		}
    		methods.add(methodData);
    }

    /**
     * Gets the fields.
     * 
     * @return the fields
     */
    public Collection<FieldData> getFields()
    {
        // Filled lazily through setFields on the first call; addField called earlier skips that
        // fill in the same way as addMethod.
        if (fields == null)
        {
            fields = new HashSet<FieldData>(10);
            setFields();
        }

        return fields;
    }
    
    public void addField(FieldData fieldData) {
    		if (fields == null) {
    			fields = new HashSet<FieldData>(10);
    		}
    		fields.add(fieldData);
    }

    /**
     * Gets the dependencies.
     * 
     * @return the dependencies
     */
    public Collection<TypeData> getDependencies()
    {
        // Returns a shared immutable empty list until dependencies are set, so callers must not
        // add to the result.
        Collection<TypeData> _dep = Collections.emptyList();
        if (dependencies != null)
        {
            _dep = dependencies;
        }
        return _dep;
    }

    /**
     * Gets the dependents.
     * 
     * @return the dependents
     */
    public Collection<TypeData> getDependents()
    {
        Collection<TypeData> _dep = Collections.emptyList();
        if (dependents != null)
        {
            _dep = dependents;
        }
        return _dep;
    }

    /**
     * Sets the dependencies.
     * 
     * @param dependenciesValue
     *          the new dependencies
     */
    public void setDependencies(Set<TypeData> dependenciesValue)
    {
        // The given set is stored and then updated in place by addDependent calls that come back,
        // so the caller's set changes too.
        dependencies = dependenciesValue;

        for (TypeData typeData : dependencies)
        {
            typeData.addDependent(this);

            // If type is in different domains then create domain dependencies
            DomainData currentDomainData = typeData.getDomain();
            // Domains are compared by reference; domainData must be non-null here or this throws
            // whenever the domains differ.
            if (domainData != currentDomainData)
            {
                domainData.addDependency(currentDomainData);
            }
        }
    }

    /**
     * Keeps the link two-way: the other type records this one as a dependency. The add returns
     * false once an entry exists, which ends the back-and-forth recursion.
     */
    public void addDependent(TypeData typeData)
    {
        if (dependents == null)
            dependents = new HashSet<TypeData>(10);

        // Types in the same resource are never linked, in either direction.
        if (!this.isInSameResource(typeData) && dependents.add(typeData))
        {
            	typeData.addDependency(this);
        }
    }

    protected abstract boolean isInSameResource(TypeData data);

    /**
     * Mirror of addDependent; the same duplicate check ends the recursion.
     */
    public void addDependency(TypeData typeData)
    {
        if (dependencies == null)
        	dependencies = new HashSet<TypeData>(10);

        if (!this.isInSameResource(typeData) && dependencies.add(typeData))
        {
            	typeData.addDependent(this);
        }
    }

    /**
     * Sets the dependents.
     * 
     * @param dependentsValue
     *          the new dependents
     */
    public void setDependents(Set<TypeData> dependentsValue)
    {
        dependents = dependentsValue;

        for (TypeData typeData : dependents)
        {
        		typeData.addDependency(this);
        }
    }

    /**
     * Gets the direct subtypes In Scope.
     * 
     * @return the directSubtypesInScope
     */
    public List<TypeData> getDirectSubtypesInScope()
    {
        if (directSubtypesInScope == null)
            directSubtypesInScope = new ArrayList<TypeData>(10);

		return this.directSubtypesInScope;
    }

    /**
     * Gets all Subtypes In Scope.
     * 
     * @return the allSubtypesInScope
     */
    public List<TypeData> getAllSubtypesInScope()
    {
        // Walking the subtypes also fills allSubtypeAssociationsInScope, so that list is reset
        // first to avoid appending to an earlier result.
        if (allSubtypesInScope == null) {
			this.allSubtypeAssociationsInScope = new ArrayList<AssociationData>(10);
			allSubtypesInScope = this.getAllSubtypes(this);
		}   
		return this.allSubtypesInScope;
    }

	/**
     * Gets the direct subtype associations In Scope.
     * 
     * @return the directSubtypeAssociationsInScope
     */
    public List<AssociationData> getDirectSubtypeAssociationsInScope()
    {
        if (directSubtypeAssociationsInScope == null)
            directSubtypeAssociationsInScope = new ArrayList<AssociationData>(
                    10);
		return this.directSubtypeAssociationsInScope;
    }

    /**
     * Gets all Subtype associations In Scope.
     * 
     * @return the allSubtypeAssociationsInScope
     */
    public List<AssociationData> getAllSubtypeAssociationsInScope()
    {
        // Associations are only built while walking the subtypes. If allSubtypesInScope was
        // already cached, the list reset just above stays empty.
        if (allSubtypeAssociationsInScope == null){
			this.allSubtypeAssociationsInScope = new ArrayList<AssociationData>(10);
			//Get All Subtypes populated as a side-effect of getting All Subtype associations:
			if (allSubtypesInScope == null) {
				allSubtypesInScope = this.getAllSubtypes(this);
			}
		}
			
		return this.allSubtypeAssociationsInScope;
    }

    public List<TypeData> getAllSubtypes(TypeData type) {
    	ArrayList<TypeData> subtypes = new ArrayList<TypeData>(10);
    	this.getAllSubtypes(type, subtypes);
    	return subtypes;
    }
    
    /**
     * Depth-first walk over direct subtypes. A type listed as its own subtype is skipped, but
     * longer cycles would recurse without end. A subtype reached by two paths is added twice.
     */
    public void getAllSubtypes(TypeData type, List<TypeData> allSubtypes) {
		AssociationData association = null;
		List<TypeData> subtypes = type.getDirectSubtypesInScope();
		for (TypeData typeData : subtypes) {
			if (!typeData.equals(type)) {
				allSubtypes.add(typeData);
				// The association kind follows the parent: a class yields a generalization,
				// otherwise an implements link, from the subtype to the parent.
				if (type.isClass()) {
					association = AssociationData.createGeneralization(typeData, type);
				}
				else {
					association = AssociationData.createImplements(typeData, type);
				}
				// Associations go into this object's list even when the walk has reached another
				// type.
				allSubtypeAssociationsInScope.add(association);
				this.getAllSubtypes(typeData, allSubtypes);
			}
		}	
    }
    /**
	 * @param subtype the subtype to add to direct descendents list.
	 */
	public void addSubtype(TypeData subtype) {
		if (this.directSubtypesInScope == null) {
			directSubtypesInScope = new ArrayList<TypeData>(10);
		}
		directSubtypesInScope.add(subtype);
	}

	/**
	 * @param directSubtypeAssociationInScope the child/parent association to add.
	 */
	public void addDirectSubtypeAssociationsInScope(AssociationData directSubtypeAssociationInScope) {
		if (directSubtypeAssociationsInScope == null) {
			directSubtypeAssociationsInScope = new ArrayList<AssociationData>(10);
		}
		directSubtypeAssociationsInScope.add(directSubtypeAssociationInScope);
	}
	
	/**
	 * @param supertype the supertype to add to direct ancestors list.
	 */
	public void addSupertype(TypeData supertype) {
		if (directSupertypesInScope == null) {
			directSupertypesInScope = new ArrayList<TypeData>(10);
		}
		this.directSupertypesInScope.add(supertype);
	}

	/**
     * Gets the direct supertypes In Scope.
     * 
     * @return the directSupertypesInScope
     */
    public List<TypeData> getDirectSupertypesInScope()
    {
        if (directSupertypesInScope == null)
            directSupertypesInScope = new ArrayList<TypeData>(10);

		return this.directSupertypesInScope;
    }
    
    /**
     * Checks if is abstract.
     * 
     * @return true, if is abstract
     */
    public abstract boolean isAbstract();

    /**
     * Checks if is interface.
     * 
     * @return true, if is interface
     */
    public abstract boolean isInterface();

    /**
     * Checks if is concrete.
     * 
     * @return true, if is concrete
     */
    public abstract boolean isConcrete();

    /**
     * Checks if is enum.
     * 
     * @return true, if is enum
     */
    public abstract boolean isEnum();

    /**
     * Checks for public constructor.
     * 
     * @return true, if successful
     */
    public boolean hasPublicConstructor()
    {
        // Fills methods directly, not through getMethods, so setMethods must create the set itself
        // or the null check below leaves the result false.
        if (methods == null)
        {
            setMethods();
        }

        boolean hasAtLeastOneConstructor = false;

        if (methods != null)
        {
            // Stops at the first constructor that is public.
            for (Iterator<MethodData> iterator = methods.iterator(); iterator
                    .hasNext() && hasAtLeastOneConstructor == false;)
            {
                MethodData methodData = iterator.next();

                hasAtLeastOneConstructor = methodData.isPublic()
                        && methodData.isConstructor();
            }
        }

        return hasAtLeastOneConstructor;
    }

    /**
     * Sets the methods.
     */
    public abstract void setMethods();

    /**
     * Checks if is class.
     * 
     * @return true, if is class
     */
    public abstract boolean isClass();

    /**
     * Checks for only static methods; constructors and deconstructors are
     * ignored.
     * 
     * @return true, if successful
     */
    public boolean hasOnlyStaticMethods()
    {
        // Constructors and deconstructors are skipped; any other non-static method gives false. No
        // methods at all gives true.
        if (methods == null)
        {
            setMethods();
        }

        if (methods != null)
        {
            for (Iterator<MethodData> iterator = methods.iterator(); iterator
                    .hasNext();)
            {
                MethodData md = iterator.next();
                if (!(md.isConstructor() || md.isDeconstructor()
                        || md.isStatic()))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Gets the instance field.
     * 
     * @return the instanceField
     */
    public FieldData getInstanceField()
    {
        // Returns a field only when the type has exactly one field and that field is of this
        // type's own type.
        if (fields == null)
            setFields();
        FieldData retField = null;
        if (fields != null
                && fields.size() == 1
                && ((FieldData) (fields.toArray()[0])).isFieldOfType(this))
        {
            retField = (FieldData) (fields.toArray()[0]);
        }

        return retField;
    }

    /**
     * Sets the fields.
     */
    public abstract void setFields();
    
    /**
     * Checks for private constructor.
     * 
     * @return true, if successful
     */
    public boolean hasPrivateConstructor() {
    	if (methods == null)
    		setMethods();
    	 
        boolean retVal = false;
        
        if (methods != null)
        {
	        // The loop stops once some constructor is private. A public constructor found earlier
	        // leaves false and the search goes on.
	        for (Iterator<MethodData> iterator = methods.iterator(); iterator
	                .hasNext() && retVal == false;)
	        {
	            MethodData md = iterator.next();
	            if (md.isConstructor())
	                retVal = md.isPrivate();
	        }
        }

        return retVal;
    }

    /**
     * Checks for the field of type.
     * 
     * @param type
     *          the type to look for
     * @return true, if successful
     */
    public boolean hasFieldOfType(TypeData type)
    {
        // Creates the set before setFields, so the loop below never sees null.
        if (fields == null)
        {
            fields = new HashSet<FieldData>(10);
            setFields();
        }

        boolean retVal = false;

        for (Iterator<FieldData> iterator = fields.iterator(); iterator
                .hasNext() && retVal == false;)
        {
            FieldData fd = iterator.next();
            retVal = fd.isFieldOfType(type);
        }

        return retVal;
    }

    /**
     * Checks for a getInstance method.
     * 
     * @return true, if successful
     */
    public abstract boolean hasGetInstanceMethod();

    /**
     * Checks for the overridable method.
     * 
     * @param methodToCheck
     *          the method to check for
     * @param map
     *          the types data map
     * @return true, if successful
     */
    public boolean hasOverridableMethod(MethodData methodToCheck,
            TypesDataMap map)
    {

        boolean retVal = false;

        // Uses getMethods so the lazy fill runs; this local hides the field of the same name.
        Collection<MethodData> methods = getMethods();
        for (Iterator<MethodData> iterator = methods.iterator(); iterator
                .hasNext() && retVal == false;)
        {
            MethodData method = iterator.next();
            retVal = method.isTheSameMethod(methodToCheck, map);
        }

        return retVal;
    }

    /**
     * Gets the resource.
     * 
     * @return the resource
     */
    public abstract IResource getResource();

    /**
     * Sets the resource data.
     * 
     * @param resourceData
     *          the resourceData to set
     */
    public void setResourceData(ResourceData resourceData)
    {
        this.resourceData = resourceData;
    }

    /**
     * @return the resourceData
     */
    public ResourceData getResourceData()
    {
        return resourceData;
    }

    /**
     * Gets the nested types.
     * 
     * @return the nested types
     */
    public Collection<TypeData> getNestedTypes()
    {
        if (nestedTypes == null)
        {
            // Created on first access; a small capacity of 2 is used.
            nestedTypes = new HashSet<TypeData>(2);
        }

        return nestedTypes;
    }

    /**
     * @param internalTypeData
     *          the nested type to add
     */
    public void addNestedType(TypeData internalTypeData)
    {
        getNestedTypes().add(internalTypeData);
    }

    /**
     * @return the name of the type
     */
    @Override
	public String toString()
    {
        return getName();
    }
   
}
