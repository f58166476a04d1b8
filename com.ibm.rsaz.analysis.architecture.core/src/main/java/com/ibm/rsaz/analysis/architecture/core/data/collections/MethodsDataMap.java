package com.ibm.rsaz.analysis.architecture.core.data.collections;

import com.ibm.rsaz.analysis.architecture.core.data.ElementData;
import com.ibm.rsaz.analysis.architecture.core.data.MethodData;

import java.util.Map;

public class MethodsDataMap extends AnalysisDataMap
{
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new methods data map.
     * 
     * @param initialCapacity
     *          the initial capacity
     */
    public MethodsDataMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Gets the method data by name.
     * 
     * @param name
     *          the name
     * 
     * @return the method data by name
     */
    public  MethodData getMethodDataByName(String name)
    {
        // Returns null when there are no named entries or no match. Overloaded methods that share
        // a name keep only the last one put.
        Map<String, ElementData> map = this.getNameToDataMap();
        MethodData methodData = null;
        if (map != null)
        {
        		methodData = (MethodData) map.get(name);
        }
        return methodData;
    }

    /**
     * Gets the method data.
     * 
     * @param dataObject
     *          the data object
     * 
     * @return the method data
     */
    public MethodData getMethodData(Object dataObject)
    {
    		// Looks up by data-object key; the cast throws ClassCastException if the value is not
    		// a MethodData.
    		return (MethodData) this.get(dataObject);
    }
}
