package com.ibm.rsaz.analysis.architecture.core.data.collections;

import com.ibm.rsaz.analysis.architecture.core.data.ElementData;
import com.ibm.rsaz.analysis.architecture.core.data.TypeData;

import java.util.Map;

public class TypesDataMap extends AnalysisDataMap
{
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new types data map.
     * 
     * @param initialCapacity
     *          the initial capacity
     */
    public TypesDataMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Gets the type data by name.
     * 
     * @param name
     *          the name
     * 
     * @return the type data by name
     */
    public  TypeData getTypeDataByName(String name)
    {
        // Returns null when there are no named entries or no match; a duplicate name keeps the
        // last type put.
        Map<String, ElementData> map = this.getNameToDataMap();
        TypeData typeData = null;
        if (map != null)
        {
        		typeData = (TypeData) map.get(name);
        }
        return typeData;
    }

    /**
     * Gets the type data.
     * 
     * @param dataObject
     *          the data object
     * 
     * @return the type data
     */
    public TypeData getTypeData(Object dataObject)
    {
    		// Looks up by data-object key and returns null if it is absent; the cast throws
    		// ClassCastException if the value is not a TypeData.
    		return (TypeData) this.get(dataObject);
    }
}
