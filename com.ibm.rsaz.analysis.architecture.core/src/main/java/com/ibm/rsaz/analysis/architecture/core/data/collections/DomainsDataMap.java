package com.ibm.rsaz.analysis.architecture.core.data.collections;

import com.ibm.rsaz.analysis.architecture.core.data.DomainData;
import com.ibm.rsaz.analysis.architecture.core.data.ElementData;

import java.util.Map;

public class DomainsDataMap extends AnalysisDataMap
{
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new domains data map.
     * 
     * @param initialCapacity
     *          the initial capacity
     */
    public DomainsDataMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Gets the domain data by name.
     * 
     * @param name
     *          the name
     * 
     * @return the domain data by name
     */
    public DomainData getDomainDataByName(String name)
    {
        // Returns null when nothing has been put yet or when the name is unknown. The cast fails
        // if the name maps to a non-domain element.
        Map<String, ElementData> map = this.getNameToDataMap();
        DomainData domainData = null;
        if (map != null)
        {
            domainData = (DomainData) map.get(name);
        }
        return domainData;
    }
    
    /**
     * Gets the domain data.
     * 
     * @param dataObject
     *          the data object
     * 
     * @return the domain data
     */
    public DomainData getDomainData(Object dataObject)
    {
        // Looks up by data-object key; the cast throws ClassCastException if the value is not a
        // DomainData.
        return (DomainData) this.get(dataObject);
    }

}
